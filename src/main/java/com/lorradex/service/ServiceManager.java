/*
 * Wraps a single process-wide ServiceRegistry: static helpers resolve services by key, optionally
 * per AppInfo, and create them when lookup finds none. apply is a type-dispatched channel over the
 * same registry, and any exception it hits is logged through the registered Logger and turned into
 * a null result.
 */
package com.lorradex.service;

import com.lorradex.annotation.ComponentId;
import com.lorradex.api.AppInfo;
import com.lorradex.config.SdkConfig;
import com.lorradex.loader.ServiceBootstrap;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

@ComponentId(id = {0,1,346,18})
public final class ServiceManager implements Function<Object, Object> {

    public static final String TAG = "AutoService";
    public static ServiceManager instance;
    public int version = SdkConfig.versionCode;
    public final ServiceRegistry registry;

    private ServiceManager() {
        this.registry = new ServiceRegistry();
    }

    // Double-checked creation: the fast path skips the lock once an instance exists, and the
    // recheck under the lock keeps two racing callers from building two managers.
    public static ServiceManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ServiceManager.class) {
            if (instance == null) {
                instance = new ServiceManager();
            }
        }

        return instance;
    }

    public static <T> T getService(String key) {
        return getServiceFrom(key, null);
    }

    // Passes true to lookup here, while apply's String branch passes false; when lookup returns
    // null, the registry's create is called for the key.
    public static <T> T getServiceFrom(String key, AppInfo appInfo) {
        ServiceManager instance = getInstance();
        ServiceRegistry registry = instance.registry;
        Object service = registry.lookup(key, appInfo, true);
        return service != null ? (T) service : (T) registry.create(key, appInfo);
    }

    public void registerListener(Logger listener) {
        registry.setLogger(listener);
    }

    @Override
    public Object apply(Object input) {

        try {
            if (input == null) {
                Map<?, ?> mapOfServices = registry.getServices();
                return Collections.unmodifiableMap(mapOfServices);
            } else if (input instanceof Function) {
                registry.register(this, (Function)input);
            } else if (input instanceof String) {
                return registry.lookup(String.valueOf(input), null, false);
            } else if (input instanceof Integer) {
                return version;
            }
            return registry.handle(input);
        } catch (Exception e) {
            Logger logger = registry.getLogger();
            if (logger != null) {
                // The description is the input's class name followed by its toString, or empty for
                // null input.
                logger.logWithCode(0, input == null ? "" : (input.getClass().getName() + " " + input), e);
            }
        }

        return null;
    }

    public static AppInfo findAppInfo(String appId) {
        ServiceManager manager = getInstance();
        ServiceRegistry registry = manager.registry;
        return registry.getAppInfo(appId);
    }

    public int getVersion() {
        return this.version;
    }

    public ServiceModel getServiceModel(String className) {
        return registry.getModels().find(className);
    }

    public void init() {
        ServiceBootstrap.init();
    }

    public void clear() {
        registry.clear();
    }
}
