/* Stand-in for com.lxj.xpopup (not served): a title, a message, and cancel / confirm buttons. */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {

    private final CharSequence mTitle;
    private final CharSequence mContent;
    private final OnConfirmListener mConfirmListener;
    private final OnCancelListener mCancelListener;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        super(context);
        mTitle = title;
        mContent = content;
        mConfirmListener = confirmListener;
        mCancelListener = cancelListener;
    }

    @Override
    protected View createContentView() {
        LinearLayout panel = Panels.panel(getContext(), mTitle);
        panel.addView(Panels.text(getContext(), mContent, 15, 0xFF666666));
        LinearLayout buttons = new LinearLayout(getContext());
        TextView cancel = Panels.text(getContext(), "取消", 16, 0xFF999999);
        TextView confirm = Panels.text(getContext(), "确定", 16, 0xFF1677FF);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(buttons);
        cancel.setOnClickListener(v -> {
            dismiss();
            if (mCancelListener != null) {
                mCancelListener.onCancel();
            }
        });
        confirm.setOnClickListener(v -> {
            dismiss();
            // A null confirm listener throws here, while the XPopup confirm popup checks for a
            // listener before calling it.
            mConfirmListener.onConfirm();
        });
        return panel;
    }
}
