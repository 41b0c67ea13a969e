/* Stand-in for the Pangle (CSJ) ad SDK's TTAdNative (com.bytedance.sdk.openadsdk, not served): loads local ads
   with no network, answering on the main thread; an empty code id or one starting with "error" fails to load. */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Every failure here carries this one code, while the real SDK's code tells the cause, such as no
 * ad or a timeout.
 */
public class TTAdNative {

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    private static final int LOAD_ERROR = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private static String loadError(AdSlot slot) {
        if (slot.codeId == null || slot.codeId.isEmpty()) {
            return "empty code id";
        }
        return slot.codeId.startsWith("error") ? "no ad for code id " + slot.codeId : null;
    }

    /** The ad is local, so it always arrives within the timeout. */
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
        String error = loadError(slot);
        // Results come on a later main-loop turn, never before the call returns, and at once; the
        // real SDK waits on a server.
        handler.post(() -> {
            if (error != null) {
                listener.onSplashLoadFail(new CSJAdError(LOAD_ERROR, error));
                return;
            }
            CSJSplashAd ad = new CSJSplashAd();
            listener.onSplashLoadSuccess(ad);
            // Rendering never fails here; render success always follows load success straight
            // away.
            listener.onSplashRenderSuccess(ad);
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        String error = loadError(slot);
        handler.post(() -> {
            if (error != null) {
                listener.onError(LOAD_ERROR, error);
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        String error = loadError(slot);
        handler.post(() -> {
            if (error != null) {
                listener.onError(LOAD_ERROR, error);
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd(slot.rewardAmount, slot.rewardName);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }
}
