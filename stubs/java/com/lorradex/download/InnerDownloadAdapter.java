/* Stand-in for the ad SDK download plugin's download adapter (not served): nothing is downloaded here, so each
   resume tells the listeners the download is idle; destroy drops them. */
package com.lorradex.download;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InnerDownloadAdapter implements ITTInnerDownloadAdapter {
    public final String adKey;
    public final List<AppDownloadListener> listeners = new CopyOnWriteArrayList<>();
    public Activity activity;

    public InnerDownloadAdapter(String adKey) {
        this.adKey = adKey;
    }

    @Override
    public void addAppDownloadListener(AppDownloadListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onResume() {
        for (AppDownloadListener listener : listeners) listener.onIdle();
    }

    @Override
    public void setActivity(Activity activity, boolean isFromPlayable) {
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        listeners.clear();
        activity = null;
    }
}
