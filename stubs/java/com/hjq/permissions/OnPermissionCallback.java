/* Stand-in for com.hjq.permissions (not served): the result of a permission request. */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Some or all permissions are granted; all is true when none was refused. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions were refused; never is true when the system will no longer ask for one of them. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
