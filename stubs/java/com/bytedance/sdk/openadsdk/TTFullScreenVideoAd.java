/* Stand-in for the Pangle (CSJ) ad SDK's TTFullScreenVideoAd (com.bytedance.sdk.openadsdk, not served):
   a full-screen dialog reading "AD" that plays for 1 s, then closes. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTFullScreenVideoAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        play(activity, v -> listener.onAdVideoBarClick(), () -> listener.onAdShow(), () -> listener.onVideoComplete(), () -> listener.onAdClose());
    }

    /** Plays a video ad, shared with the reward ad: shown, then after 1 s ended, taken down and closed. */
    static void play(Activity activity, View.OnClickListener onClick, Runnable onShow, Runnable onEnd, Runnable onClose) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(CSJSplashAd.adView(activity, onClick));
        dialog.show();
        onShow.run();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            onEnd.run();
            dialog.dismiss();
            onClose.run();
        }, 1000);
    }
}
