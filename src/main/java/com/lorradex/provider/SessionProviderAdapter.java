package com.lorradex.provider;

/** Hands a SessionProvider to callers outside the SDK (AppInfoStub.apply). */
public class SessionProviderAdapter {
    public final SessionProvider provider;

    public SessionProviderAdapter(SessionProvider provider) {
        this.provider = provider;
    }
}
