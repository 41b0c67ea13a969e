/*
 * Declares the view the SDK has of the host app and its session: identity, build, display mode,
 * login tokens and user ids, plus the account and session providers that back them.
 */
package com.lorradex.api;

import android.util.SparseArray;

import com.lorradex.provider.AccountProvider;
import com.lorradex.provider.SessionProvider;

import java.util.Map;

/** What the SDK knows of the host app and its signed-in session. */
public interface AppInfo {
    String getAppId();

    String getHostAppName();

    String getPackageName();

    String getVersionName();

    String getSdkVersion();

    boolean isStub();

    String getDomain();

    boolean isNightMode();

    /**
     * Returns an untyped value, so each caller must know and cast the type stored under its key.
     */
    Object getConfigValue(String key);

    String getAppName();

    boolean isLoggedIn();

    String getAccessToken();

    String getRefreshToken();

    int getUserId();

    boolean isAppApproved();

    boolean isMobileOnly();

    int[] getFeatureIds();

    AccountProvider getProvider();

    int getProviderLevel();

    int getFamilyUserCount();

    int getParentUserId();

    SessionProvider getSessionProvider();

    boolean isLoginValid();

    Map<String, Object> getAllValues();

    /**
     * The one method here that passes data in rather than reading it out; session data arrives as
     * a SparseArray.
     */
    void setSessionData(SparseArray bundle);
}
