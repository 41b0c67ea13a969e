package com.lorradex.mediation;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;

import java.util.Map;

/** A MediationAdEcpmInfo over the values the invoker returned for it (MediationInfoFactory). */
public class AdEcpmInfoImpl implements MediationAdEcpmInfo {
    public final Map<String, Object> info;

    public AdEcpmInfoImpl(Map<String, Object> info) {
        this.info = info;
    }
}
