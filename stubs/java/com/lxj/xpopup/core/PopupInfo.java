/* Stand-in for com.lxj.xpopup (not served): the options a popup is shown with. */
package com.lxj.xpopup.core;

public class PopupInfo {

    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public boolean isRequestFocus = true;
    public boolean isDestroyOnDismiss;
    public boolean hasStatusBar = true;
}
