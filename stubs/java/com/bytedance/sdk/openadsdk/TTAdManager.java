/* Stand-in for the Pangle (CSJ) ad SDK's TTAdManager (com.bytedance.sdk.openadsdk, not served). */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    /** The stand-in reads no phone state or location, so there is no permission to ask for. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
