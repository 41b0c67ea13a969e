package com.lorradex.mediation;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdLoadInfo;

import java.util.Map;

/** A MediationAdLoadInfo over the values the invoker returned for it (MediationInfoFactory). */
public class AdLoadInfoImpl implements MediationAdLoadInfo {
    public final Map<String, Object> info;

    public AdLoadInfoImpl(Map<String, Object> info) {
        this.info = info;
    }
}
