/* Stand-in for com.hjq.window (not served): the app shows no EasyWindow, so cancelling them all has nothing to cancel. */
package com.hjq.window;

public final class EasyWindow {

    public static void cancelAll() {
    }
}
