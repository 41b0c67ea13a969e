/* Stand-in for the Pangle (CSJ) ad SDK's TTAdLoadType (com.bytedance.sdk.openadsdk, not served). */
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD, PRELOAD
}
