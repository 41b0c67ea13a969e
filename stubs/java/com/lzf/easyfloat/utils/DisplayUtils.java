/* Stand-in for com.lzf.easyfloat (not served): screen sizes. */
package com.lzf.easyfloat.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DisplayUtils {

    /** The screen's full height less the navigation bar's. */
    public static int rejectedNavHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return metrics.heightPixels - (id == 0 ? 0 : context.getResources().getDimensionPixelSize(id));
    }
}
