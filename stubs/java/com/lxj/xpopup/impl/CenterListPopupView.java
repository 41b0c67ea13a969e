/* Stand-in for com.lxj.xpopup (not served): a title over a list of rows; tapping a row closes the popup and reports it. */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class CenterListPopupView extends CenterPopupView {

    private final CharSequence mTitle;
    private final String[] mData;
    private final OnSelectListener mSelectListener;

    public CenterListPopupView(Context context, CharSequence title, String[] data, OnSelectListener selectListener) {
        super(context);
        mTitle = title;
        mData = data;
        mSelectListener = selectListener;
    }

    @Override
    protected View createContentView() {
        LinearLayout panel = Panels.panel(getContext(), mTitle);
        for (int i = 0; i < mData.length; i++) {
            int position = i;
            TextView row = Panels.text(getContext(), mData[i], 16, 0xFF333333);
            row.setOnClickListener(v -> {
                dismiss();
                // A null select listener throws here, while the XPopup list popup checks for a
                // listener before calling it.
                mSelectListener.onSelect(position, mData[position]);
            });
            panel.addView(row);
        }
        return panel;
    }
}
