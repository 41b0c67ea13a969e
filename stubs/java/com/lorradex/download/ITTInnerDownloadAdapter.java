/* Stand-in for the ad SDK download plugin's ITTInnerDownloadAdapter (not served): an ad's app download. */
package com.lorradex.download;

import android.app.Activity;

public interface ITTInnerDownloadAdapter {
    void addAppDownloadListener(AppDownloadListener listener);

    void onResume();

    void setActivity(Activity activity, boolean isFromPlayable);

    void onDestroy();
}
