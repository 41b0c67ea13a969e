/* Stand-in for com.petterp.floatingx (not served): the app only ever removes FloatingX windows and installs none,
 * so there is nothing to take away. */
package com.petterp.floatingx;

public final class FloatingX {

    public static void uninstallAll() {
    }
}
