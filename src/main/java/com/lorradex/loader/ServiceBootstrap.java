package com.lorradex.loader;

import com.lorradex.network.NetworkService;
import com.lorradex.sdk.CsjSettings;
import com.lorradex.service.ServiceManager;
import com.lorradex.service.ServiceModel;

/** Registers the SDK's own services with ServiceManager, as models handed to its apply. */
public class ServiceBootstrap {
    public static void init() {
        ServiceManager manager = ServiceManager.getInstance();
        manager.apply(new ServiceModel(NetworkService.class, NetworkService.class, true, 0, 0, "net", false, new int[0], false, 1));
        manager.apply(new ServiceModel(CsjSettings.class, CsjSettings.class, true, 0, 0, "csj_settings", true, new int[0], false, 2));
    }
}
