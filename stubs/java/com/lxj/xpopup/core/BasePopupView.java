/* Stand-in for com.lxj.xpopup (not served): a full-screen android.app.Dialog over the activity, the content centred on a dim background. */
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {

    public PopupInfo popupInfo = new PopupInfo();

    private Dialog mDialog;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        setOnClickListener(v -> {
            if (popupInfo.dismissOnTouchOutside) {
                dismiss();
            }
        });
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** The content, with FrameLayout.LayoutParams; by default the layout getImplLayoutId() names. */
    protected View createContentView() {
        return LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
    }

    /** Called once the content is in place. */
    protected void onCreate() {
    }

    /** Called when a popup built with isDestroyOnDismiss(true) is dismissed. */
    protected void onDestroy() {
    }

    public BasePopupView show() {
        if (mDialog == null) {
            View content = createContentView();
            // Touches on the content are not touches outside.
            content.setClickable(true);
            LayoutParams params = (LayoutParams) content.getLayoutParams();
            params.gravity = Gravity.CENTER;
            addView(content, params);
            onCreate();
            mDialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            mDialog.setContentView(this);
            mDialog.setCancelable(popupInfo.dismissOnBackPressed);
            if (!popupInfo.isRequestFocus) {
                mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            if (!popupInfo.hasStatusBar) {
                mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            mDialog.setOnDismissListener(dialog -> {
                if (popupInfo.isDestroyOnDismiss) {
                    onDestroy();
                }
            });
        }
        mDialog.show();
        return this;
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }
}
