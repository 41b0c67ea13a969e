/*
 * Reads the host app's package name and version name from HostContext's context. Either one is an
 * empty string when no context is set, and the version name is also empty when the package manager
 * does not know the package.
 */
package com.lorradex.pkg;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lorradex.host.HostContext;

/** The host app's package name and version name ("" when unknown). */
public class PackageInfoUtils {
    public static String getPackageName() {
        Context context = HostContext.getInstance().context;
        return context == null ? "" : context.getPackageName();
    }

    public static String getVersionName() {
        Context context = HostContext.getInstance().context;
        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            return context == null ? "" : context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
