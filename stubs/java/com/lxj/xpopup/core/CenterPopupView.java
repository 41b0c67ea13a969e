/* Stand-in for com.lxj.xpopup (not served): a popup in the middle of the screen, at most getMaxWidth() wide. */
package com.lxj.xpopup.core;

import android.content.Context;

public abstract class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }

    /** The widest the content may be, in pixels; 0 sets no limit. */
    protected int getMaxWidth() {
        return (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
    }

    @Override
    public BasePopupView show() {
        int side = getMaxWidth() > 0 ? Math.max(0, (getResources().getDisplayMetrics().widthPixels - getMaxWidth()) / 2) : 0;
        setPadding(side, 0, side, 0);
        return super.show();
    }
}
