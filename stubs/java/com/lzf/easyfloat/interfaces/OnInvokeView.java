/* Stand-in for com.lzf.easyfloat (not served): lets the caller set up the float's view before it shows. */
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
