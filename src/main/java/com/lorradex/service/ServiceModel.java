/*
 * Describes one registered service: its interface and implementation classes, its key, version
 * limits and flags, plus the value and converter set at runtime. Values are held either once in
 * value or, for cached models, per AppInfo in valueCache. The version methods compare a caller's
 * version against version, minVersion and requiredVersion.
 */
package com.lorradex.service;

import com.lorradex.annotation.ComponentId;
import com.lorradex.api.AppInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

@ComponentId(id = {0,1,346,20})
public class ServiceModel {

    public final int serviceId;

    public final Class<Object> interfaceClass;

    public final Class<Object> implClass;

    public final int version;

    public final boolean exposed;

    public final int minVersion;

    public final String key;

    public final boolean cached;

    public volatile int requiredVersion;

    public volatile int currentVersion;

    public volatile Function converter;

    public volatile Map<AppInfo, Object> valueCache;

    public volatile Object value;

    public final int[] extras;

    public final boolean sticky;

    public ServiceModel(Class interfaceClass, Class implClass, boolean exposed, int version, int minVersion, String key, boolean cached, int[] extras, boolean sticky, int serviceId) {
        this.serviceId = serviceId;
        this.interfaceClass = interfaceClass;
        this.implClass = implClass;
        this.version = version;
        this.exposed = exposed;
        this.minVersion = minVersion;
        this.key = key;
        this.cached = cached;
        // A negative version also becomes the initial requiredVersion; otherwise requiredVersion
        // starts at 0.
        if (version < 0) {
            this.requiredVersion = version;
        }
        // Only cached models get a per-AppInfo map; it is a ConcurrentHashMap, which rejects null
        // values, so setValue(null, info) on a cached model throws NullPointerException.
        if (cached) {
            valueCache = new ConcurrentHashMap<>();
        }
        this.extras = extras;
        this.sticky = sticky;
    }

    public int getCurrentVersion() {
        return this.currentVersion;
    }

    public void setCurrentVersion(int version) {
        this.currentVersion = version;
    }

    public Function getConverter() {
        return this.converter;
    }

    public void setConverter(Function converter) {
        this.converter = converter;
    }

    // Cached models with a non-null AppInfo read the per-app entry, which is null if none was
    // stored; a null AppInfo or an uncached model reads the shared value.
    public synchronized Object getValue(final AppInfo appInfo) {
        if (cached && appInfo != null && valueCache != null) {
            return valueCache.get(appInfo);
        }
        return value;
    }

    public Map<AppInfo, Object> getValueCache() {
        return this.valueCache;
    }

    public Object getDefaultValue() {
        return value;
    }


    public synchronized void setValue(final Object value, final AppInfo appInfo) {
        if (cached && appInfo != null && valueCache != null) {
            valueCache.put(appInfo, value);
        } else {
            this.value = value;
        }
    }

    public int getRequiredVersion() {
        return this.requiredVersion;
    }

    public void setRequiredVersion(int version) {
        this.requiredVersion = version;
    }

    // A minVersion of 0 or less accepts any version; a minVersion of 5 rejects 4 and accepts 5.
    public boolean isCompatible(int aarVersion) {
        if (minVersion <= 0) {
            return true;
        }
        return aarVersion >= minVersion;
    }

    // Both bounds must hold: with version 3 and requiredVersion 4, an argument of 3 is rejected
    // and 4 is accepted.
    public boolean isVersionAllowed(int version) {
        if (version >= this.version) {
            return version >= requiredVersion;
        }
        return false;
    }

    // True only when requiredVersion exceeds both the current and the declared version, for
    // example required 5, current 4 and version 3.
    public boolean needsUpgrade() {
        return requiredVersion > currentVersion && requiredVersion > version;
    }

    @Override
    public String toString() {
        return "ServiceModel{" +
                "version=" + version +
                ", minVersion=" + minVersion +
                ", exposed=" + exposed +
                ", key='" + key + '\'' +
                '}';
    }
}
