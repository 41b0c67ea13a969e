/* Stand-in for com.renj.flowlayout (not served): the adapter that feeds a FlowLayout its tag views. */
package com.renj.flowlayout;

import android.content.Context;
import android.view.View;

public abstract class FlowLayoutAdapter {

    FlowLayout flowLayout;

    public abstract int getItemCount();

    public abstract Object getItem(int position);

    public abstract View createView(Context context, FlowLayout flowLayout, int position);

    /** Rebuilds the tags of the FlowLayout this adapter is set on. */
    public void notifyChange() {
        if (flowLayout != null) {
            flowLayout.fill();
        }
    }
}
