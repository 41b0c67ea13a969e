/* Stand-in for the Pangle (CSJ) ad SDK's MediationAdLoadInfo (com.bytedance.sdk.openadsdk, not served):
   the type only; the code calls none of its members. */
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationAdLoadInfo {
}
