package com.lorradex.plugin;

import com.lorradex.download.ITTInnerDownloadAdapter;

/** The download adapter (download plugin) a listener's clicks act on. */
public class DownloadExtension {
    public ITTInnerDownloadAdapter downloadAdapter;

    public void setDownloadAdapter(ITTInnerDownloadAdapter downloadAdapter) {
        this.downloadAdapter = downloadAdapter;
    }
}
