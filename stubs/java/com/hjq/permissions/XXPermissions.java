/* Stand-in for com.hjq.permissions (not served): checks and requests runtime permissions through the activity. */
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    private static int sRequestCount;

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        return permission(Arrays.asList(permissions));
    }

    public XXPermissions permission(List<String> permissions) {
        mPermissions.addAll(permissions);
        return this;
    }

    /**
     * Unlike XXPermissions, which in debug builds throws when a requested permission is not
     * declared in the manifest, this stub runs no such check.
     */
    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!isGranted(mActivity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(mPermissions, true);
            return;
        }
        // The activity's result registry asks through ActivityCompat.requestPermissions and hands back the answer.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) mActivity).getActivityResultRegistry().register("XXPermissions#" + sRequestCount++,
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    List<String> granted = new ArrayList<>();
                    List<String> denied = new ArrayList<>();
                    boolean never = false;
                    for (String permission : mPermissions) {
                        if (Boolean.FALSE.equals(result.get(permission))) {
                            denied.add(permission);
                            never |= !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
                        } else {
                            granted.add(permission);
                        }
                    }
                    if (!granted.isEmpty()) {
                        callback.onGranted(granted, denied.isEmpty());
                    }
                    if (!denied.isEmpty()) {
                        callback.onDenied(denied, never);
                    }
                });
        launcher[0].launch(missing.toArray(new String[0]));
    }

    /** Opens the app's page in the system settings, where the user can grant what was refused. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        // This stub ignores the permissions argument and always opens the app's details page,
        // unlike XXPermissions, which picks a settings page that fits the permissions given.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
    }

    private static boolean isGranted(Context context, String permission) {
        // Drawing over other apps is granted in the system settings, not as a runtime permission.
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Settings.canDrawOverlays(context);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
