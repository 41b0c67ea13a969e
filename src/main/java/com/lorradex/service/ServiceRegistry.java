package com.lorradex.service;

import com.lorradex.api.AppInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** ServiceManager's registry: service models by key, the services made from them, and provider functions. */
public class ServiceRegistry {
    public final Models models = new Models();
    public final Map<String, Object> services = new ConcurrentHashMap<>();
    public final List<Function> providers = new CopyOnWriteArrayList<>();
    public final Map<String, AppInfo> appInfos = new ConcurrentHashMap<>();
    public volatile Logger logger;

    public static class Models extends CopyOnWriteArrayList<ServiceModel> {
        // A model is found by its key or by its interface's class name.
        public ServiceModel find(String name) {
            for (ServiceModel model : this) {
                if (model.key.equals(name) || model.interfaceClass.getName().equals(name)) return model;
            }
            return null;
        }
    }

    // An outside lookup (internal false) sees only exposed services.
    public Object lookup(String key, AppInfo appInfo, boolean internal) {
        ServiceModel model = models.find(key);
        if (model == null || !internal && !model.exposed) return null;
        return model.getValue(appInfo);
    }

    // Makes the service from its model's class (through the model's converter, if any) and keeps it;
    // a key with no model goes to the provider functions.
    public Object create(String key, AppInfo appInfo) {
        ServiceModel model = models.find(key);
        if (model == null) {
            for (Function provider : providers) {
                Object service = provider.apply(key);
                if (service != null) return service;
            }
            return null;
        }
        try {
            Object service = model.implClass.getDeclaredConstructor().newInstance();
            if (model.getConverter() != null) service = model.getConverter().apply(service);
            model.setValue(service, appInfo);
            services.put(key, service);
            return service;
        } catch (ReflectiveOperationException e) {
            if (logger != null) logger.logModelError(model, 1, "create", e);
            return null;
        }
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public Logger getLogger() {
        return logger;
    }

    public Map<?, ?> getServices() {
        return services;
    }

    public void register(ServiceManager manager, Function provider) {
        providers.add(provider);
    }

    // A ServiceModel handed to ServiceManager.apply is registered; other input is not understood.
    public Object handle(Object input) {
        if (input instanceof ServiceModel) {
            models.add((ServiceModel) input);
            return input;
        }
        return null;
    }

    // The AppInfo kept for an app id, made on first ask.
    public AppInfo getAppInfo(String appId) {
        return appInfos.computeIfAbsent(appId, AppInfoStub::new);
    }

    public Models getModels() {
        return models;
    }

    public void clear() {
        models.clear();
        services.clear();
        providers.clear();
        appInfos.clear();
    }
}
