package com.lorradex.provider;

/** Hands an AccountProvider to callers outside the SDK (AppInfoStub.apply). */
public class AccountProviderAdapter {
    public final AccountProvider provider;

    public AccountProviderAdapter(AccountProvider provider) {
        this.provider = provider;
    }
}
