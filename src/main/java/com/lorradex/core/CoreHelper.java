package com.lorradex.core;

import android.app.Activity;

import com.lorradex.download.ITTInnerDownloadAdapter;
import com.lorradex.download.InnerDownloadAdapter;
import com.lorradex.model.MaterialMeta;
import com.lorradex.service.ServiceManager;

/** SDK services by their interface (null when none is registered), and an ad's download adapter. */
public class CoreHelper {
    public static <T> T getService(Class<T> type) {
        return ServiceManager.getService(type.getName());
    }

    public static ITTInnerDownloadAdapter createDownloadAdapter(Activity activity, MaterialMeta material, String codeId) {
        ITTInnerDownloadAdapter adapter = new InnerDownloadAdapter(material.getAdKey());
        adapter.setActivity(activity, false);
        return adapter;
    }
}
