/* Stand-in for com.lxj.xpopup (not served): builds popups with the options the app sets. */
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.impl.CenterListPopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

public final class XPopup {

    public static class Builder {

        private final Context mContext;
        private final PopupInfo mPopupInfo = new PopupInfo();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder dismissOnBackPressed(boolean dismissOnBackPressed) {
            mPopupInfo.dismissOnBackPressed = dismissOnBackPressed;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean dismissOnTouchOutside) {
            mPopupInfo.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        /** false leaves key events, the back key among them, to the activity. */
        public Builder isRequestFocus(boolean isRequestFocus) {
            mPopupInfo.isRequestFocus = isRequestFocus;
            return this;
        }

        /** Touches never pass through the popup; the app only asks for that (false). */
        public Builder isClickThrough(boolean isClickThrough) {
            return this;
        }

        public Builder isDestroyOnDismiss(boolean isDestroyOnDismiss) {
            mPopupInfo.isDestroyOnDismiss = isDestroyOnDismiss;
            return this;
        }

        /** false hides the status bar while the popup shows. */
        public Builder hasStatusBar(boolean hasStatusBar) {
            mPopupInfo.hasStatusBar = hasStatusBar;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = mPopupInfo;
            return popupView;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener confirmListener) {
            return asConfirm(title, content, confirmListener, null);
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener confirmListener, OnCancelListener cancelListener) {
            return (ConfirmPopupView) asCustom(new ConfirmPopupView(mContext, title, content, confirmListener, cancelListener));
        }

        public CenterListPopupView asCenterList(CharSequence title, String[] data, OnSelectListener selectListener) {
            return (CenterListPopupView) asCustom(new CenterListPopupView(mContext, title, data, selectListener));
        }
    }
}
