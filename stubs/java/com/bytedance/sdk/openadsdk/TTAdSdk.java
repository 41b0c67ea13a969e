/* Stand-in for the Pangle (CSJ) ad SDK's TTAdSdk (com.bytedance.sdk.openadsdk, not served): init/start with no
   network; start succeeds once init was given an app id. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager adManager = new TTAdManager();
    private static String appId;
    private static boolean initSuccess;

    public static boolean init(Context context, TTAdConfig config) {
        appId = config.appId;
        return appId != null && !appId.isEmpty();
    }

    public static void start(Callback callback) {
        initSuccess = appId != null && !appId.isEmpty();
        if (initSuccess) {
            callback.success();
        } else {
            callback.fail(-1, "init without app id");
        }
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
