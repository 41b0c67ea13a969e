package com.lorradex.sdk;

import com.lorradex.service.AppInfoStub;

/** The SDK's context for one app id: the host and session facts of AppInfoStub. */
public class SdkContext extends AppInfoStub {
    public SdkContext(String appId) {
        super(appId);
    }
}
