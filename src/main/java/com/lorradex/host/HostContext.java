package com.lorradex.host;

import android.content.Context;

import com.lorradex.storage.AccountStorage;

/** What the host app hands the SDK: its Context, its default app id and its account storage (set by the host). */
public class HostContext {
    private static final HostContext instance = new HostContext();
    public volatile Context context;
    public volatile String defaultAppId = "";
    public volatile AccountStorage accountStorage;

    public static HostContext getInstance() {
        return instance;
    }

    public String getDefaultAppId() {
        return defaultAppId;
    }

    public AccountStorage getAccountStorage() {
        return accountStorage;
    }
}
