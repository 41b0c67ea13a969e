/* Stand-in for com.lzf.easyfloat (not served): the height a float may be dragged in. */
package com.lzf.easyfloat.interfaces;

import android.content.Context;

public interface OnDisplayHeight {
    int getDisplayRealHeight(Context context);
}
