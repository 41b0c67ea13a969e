package com.lorradex.device;

import android.content.Context;

import com.lorradex.host.HostContext;

/** The host app's name, and the domain (base URL) the SDK reports to (set by the host; "" for none). */
public class DeviceInfo {
    public static volatile String domain = "";

    public static String getHostAppName() {
        Context context = HostContext.getInstance().context;
        return context == null ? "" : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getDomain() {
        return domain;
    }

    public static String getDefaultAppName() {
        return getHostAppName();
    }
}
