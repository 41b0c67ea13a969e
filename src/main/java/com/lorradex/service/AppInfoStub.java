/*
 * Answers host and session questions for one app id, mostly from a SessionInfo built lazily out of
 * the SparseArray held in state. Host-level values such as package, version, domain and night mode
 * come straight from static helpers. Session-level getters go through getSession and fall back to
 * empty or zero values until session data arrives. setSessionData installs new data and rebuilds
 * the session and both providers, and saveState and restoreState carry state and cachedName across
 * instances. apply maps integer codes onto the same methods, so callers can reach them with only a
 * SparseArray.
 */
package com.lorradex.service;

import android.text.TextUtils;
import android.util.SparseArray;

import com.lorradex.account.DefaultAccountProvider;
import com.lorradex.account.DefaultSessionProvider;
import com.lorradex.annotation.ComponentId;
import com.lorradex.api.AppInfo;
import com.lorradex.config.SdkConfig;
import com.lorradex.device.DeviceInfo;
import com.lorradex.host.HostContext;
import com.lorradex.pkg.PackageInfoUtils;
import com.lorradex.provider.AccountProvider;
import com.lorradex.provider.AccountProviderAdapter;
import com.lorradex.provider.SessionProvider;
import com.lorradex.provider.SessionProviderAdapter;
import com.lorradex.session.SessionInfo;
import com.lorradex.storage.AccountStorage;
import com.lorradex.store.SessionStore;
import com.lorradex.theme.ThemeManager;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

@ComponentId(id = {0,1,346,46})
public class AppInfoStub implements AppInfo, Function {
    // Never empty after construction: an empty or null id given to the constructor is replaced by
    // the host's default id.
    public String mAppId;
    // Raw session data; session is derived from it on first use by getSession and rebuilt by
    // setSessionData.
    public volatile SparseArray state;
    public volatile SessionInfo session;
    // App name kept once resolved; setSessionData does not clear it, so it keeps the first
    // resolved name until restoreState overwrites it.
    public String cachedName;
    // Both providers are created on demand and stay null while their backing storage is missing,
    // so each getter retries creation on every call until it succeeds.
    public AccountProvider provider;
    public SessionProvider sessionProvider;

    public AppInfoStub(String appId) {
        mAppId = appId;
        if (TextUtils.isEmpty(mAppId)) {
            mAppId = HostContext.getInstance().getDefaultAppId();
        }
    }

    // Builds the session from state only when none exists yet; it returns null while no state has
    // been supplied, which is the case every session getter below checks first.
    private SessionInfo getSession() {
        if (session == null && state != null) {
            session = new SessionInfo(state);
        }
        return session;
    }

    @Override
    public String getAppId() {
        return mAppId;
    }

    @Override
    public String getHostAppName() {
        return DeviceInfo.getHostAppName();
    }

    @Override
    public String getPackageName() {
        return PackageInfoUtils.getPackageName();
    }

    @Override
    public String getVersionName() {
        return PackageInfoUtils.getVersionName();
    }

    @Override
    public String getSdkVersion() {
        return SdkConfig.versionName;
    }

    @Override
    public boolean isStub() {
        return SdkConfig.isStub();
    }

    @Override
    public String getDomain() {
        return DeviceInfo.getDomain();
    }

    @Override
    public boolean isNightMode() {
        return ThemeManager.getInstance().isNightMode();
    }

    // Null comes back either when no session exists or when the session has no value map; a
    // missing key also yields null, so callers cannot tell these cases apart.
    @Override
    public Object getConfigValue(String key) {
        SessionInfo info = getSession();
        if (info == null) {
            return null;
        }
        Map<String, Object> appConfig = info.getAllValues();
        if (appConfig == null) {
            return null;
        }
        return appConfig.get(key);
    }

    // With no session the result is "" and nothing is cached, so a later call after setSessionData
    // can still resolve the real name; an empty session name falls back to the device default
    // name, and that fallback is cached too.
    @Override
    public String getAppName() {
        if (cachedName != null) {
            return cachedName;
        }
        SessionInfo info = getSession();
        if (info == null) {
            return "";
        }
        cachedName = info.getAppName();
        if (TextUtils.isEmpty(cachedName)) {
            cachedName = DeviceInfo.getDefaultAppName();
        }
        return cachedName;
    }

    @Override
    public boolean isLoggedIn() {
        SessionInfo info = getSession();
        if (info == null) {
            return false;
        }
        return info.isLoggedIn();
    }

    @Override
    public String getAccessToken() {
        SessionInfo info = getSession();
        if (info == null) {
            return "";
        }
        return info.getAccessToken();
    }

    @Override
    public String getRefreshToken() {
        SessionInfo info = getSession();
        if (info == null) {
            return "";
        }
        return info.getRefreshToken();
    }

    @Override
    public int getUserId() {
        SessionInfo info = getSession();
        if (info == null) {
            return 0;
        }
        return info.getUserId();
    }

    @Override
    public boolean isAppApproved() {
        SessionInfo info = getSession();
        if (info == null) {
            return false;
        }
        return info.isAppApproved();
    }

    @Override
    public boolean isMobileOnly() {
        SessionInfo info = getSession();
        if (info == null) {
            return false;
        }
        return info.isMobileOnly();
    }

    // Returns a fresh empty array instead of null when no session exists.
    @Override
    public int[] getFeatureIds() {
        SessionInfo info = getSession();
        if (info == null) {
            return new int[0];
        }
        return info.getFeatureIds();
    }

    @Override
    public AccountProvider getProvider() {
        if (provider != null) {
            return provider;
        }
        initProvider();
        return provider;
    }

    @Override
    public int getProviderLevel() {
        SessionInfo info = getSession();
        if (info == null) {
            return 0;
        }
        return info.getProviderLevel();
    }

    // Leaves provider unchanged, possibly null, when the host has no AccountStorage; otherwise it
    // replaces it with a new DefaultAccountProvider on each call.
    private void initProvider() {
        AccountStorage storage = HostContext.getInstance().getAccountStorage();
        if (storage == null) {
            return;
        }
        provider = new DefaultAccountProvider(storage);
    }

    @Override
    public int getFamilyUserCount() {
        SessionInfo info = getSession();
        if (info == null) {
            return 0;
        }
        return info.getFamilyUserCount();
    }

    @Override
    public int getParentUserId() {
        SessionInfo info = getSession();
        if (info == null) {
            return 0;
        }
        return info.getParentUserId();
    }

    @Override
    public SessionProvider getSessionProvider() {
        if (sessionProvider != null) {
            return sessionProvider;
        }
        initSessionProvider();
        return sessionProvider;
    }

    // Needs both a session and its SessionStore; if either is missing it returns early, and any
    // sessionProvider created earlier is kept.
    private void initSessionProvider() {
        SessionInfo info = getSession();
        if (info == null) {
            return;
        }
        SessionStore sessionStorage = info.getSessionStore();
        if (sessionStorage == null) {
            return;
        }
        sessionProvider = new DefaultSessionProvider(sessionStorage);
    }

    @Override
    public boolean isLoginValid() {
        SessionInfo info = getSession();
        if (info == null) {
            return false;
        }
        return info.isLoginValid();
    }

    // Returns an immutable empty map rather than null when no session exists.
    @Override
    public Map<String, Object> getAllValues() {
        SessionInfo info = getSession();
        if (info == null) {
            return Collections.emptyMap();
        }
        return info.getAllValues();
    }

    // Compares by reference, so passing the same SparseArray again does nothing even if its
    // contents changed. A new array rebuilds the session eagerly and then the providers, in that
    // order because initSessionProvider reads the new session.
    @Override
    public void setSessionData(SparseArray bundle) {
        if (state == bundle) {
            return;
        }
        state = bundle;
        session = new SessionInfo(state);
        initSessionProvider();
        initProvider();
    }

    // Dispatches a call encoded as {code, arg1, ...}.
    @Override
    public Object apply(Object o) {
        // Index 0 holds the operation code and index 1 the argument, if any; codes 20 and -3 and
        // any unknown code return null.
        SparseArray input = (SparseArray) o;
        int func = (int) input.get(0);
        switch (func) {
            case 20:
                setSessionData((SparseArray) input.get(1));
                break;
            case -2:
                return saveState();
            case -3:
                restoreState((SparseArray) input.get(1));
                break;
            case 2:
                return getAppId();
            case 4:
                return getConfigValue((String) input.get(1));
            case 5:
                return getAppName();
            case 6:
                return isLoggedIn();
            case 7:
                return getAccessToken();
            case 8:
                return getRefreshToken();
            case 9:
                return getUserId();
            case 10:
                return isAppApproved();
            case 11:
                return isMobileOnly();
            case 12:
                return getFeatureIds();
            case 13:
                // Codes 13 and 17 hand out adapters wrapping the providers rather than the
                // providers themselves, and null when no provider could be created.
                AccountProvider provider = getProvider();
                if (provider != null) {
                    return new AccountProviderAdapter(provider);
                }
                return provider;
            case 14:
                return getProviderLevel();
            case 15:
                return getFamilyUserCount();
            case 16:
                return getParentUserId();
            case 17:
                SessionProvider sessionProvider = getSessionProvider();
                if (sessionProvider != null) {
                    return new SessionProviderAdapter(sessionProvider);
                }
                return sessionProvider;
            case 18:
                return isLoginValid();
            case 19:
                return getAllValues();
            case 21:
                return getHostAppName();
            case 22:
                return getPackageName();
            case 23:
                return getVersionName();
            case 24:
                return getSdkVersion();
            case 25:
                return isStub();
            case 26:
                return getDomain();
            case 27:
                return getService((String) input.get(1));
            case 3:
                return isNightMode();
            default:
                break;
        }
        return null;
    }

    // Resolves through ServiceManager with this stub as the AppInfo, so lookup and any creation
    // are made for this app, unlike ServiceManager.getService, which passes null.
    public <T> T getService(String iid) {
        return ServiceManager.getServiceFrom(iid, this);
    }

    // Only non-null entries overwrite fields: key 1 becomes state and key 2 cachedName. session is
    // not rebuilt here; getSession builds one from the restored state only if session is still
    // null.
    public void restoreState(SparseArray bundle) {

        Object value = bundle.get(1);

        if (value != null) {
            this.state = (SparseArray) value;
        }
        value = bundle.get(2);

        if (value != null) {
            this.cachedName = (String) value;
        }
    }

    // Uses the same keys 1 and 2 that restoreState reads; session and providers are not saved
    // because they are derived from state.
    public SparseArray saveState() {
        SparseArray result = new SparseArray();
        result.put(1, this.state);
        result.put(2, this.cachedName);
        return result;
    }
}
