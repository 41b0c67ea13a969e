package com.lorradex.session;

import android.util.SparseArray;

import com.lorradex.store.SessionStore;

import java.util.Map;

/**
 * A signed-in session, read from the SparseArray the host hands over. Its keys are AppInfoStub.apply's codes:
 * 5 app name, 6 logged in, 7 access token, 8 refresh token, 9 user id, 10 approved, 11 mobile only, 12 feature ids,
 * 14 provider level, 15 family users, 16 parent user id, 17 session store, 18 login valid, 19 all values.
 */
public class SessionInfo {
    public final SparseArray values;

    public SessionInfo(SparseArray values) {
        this.values = values;
    }

    private <T> T get(int key, T fallback) {
        Object value = values == null ? null : values.get(key);
        return value == null ? fallback : (T) value;
    }

    public Map<String, Object> getAllValues() {
        return get(19, null);
    }

    public String getAppName() {
        return get(5, "");
    }

    public boolean isLoggedIn() {
        return get(6, false);
    }

    public String getAccessToken() {
        return get(7, "");
    }

    public String getRefreshToken() {
        return get(8, "");
    }

    public int getUserId() {
        return get(9, 0);
    }

    public boolean isAppApproved() {
        return get(10, false);
    }

    public boolean isMobileOnly() {
        return get(11, false);
    }

    public int[] getFeatureIds() {
        return get(12, new int[0]);
    }

    public int getProviderLevel() {
        return get(14, 0);
    }

    public int getFamilyUserCount() {
        return get(15, 0);
    }

    public int getParentUserId() {
        return get(16, 0);
    }

    public SessionStore getSessionStore() {
        return get(17, null);
    }

    public boolean isLoginValid() {
        return get(18, false);
    }
}
