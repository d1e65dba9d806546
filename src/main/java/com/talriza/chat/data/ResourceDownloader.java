package com.talriza.chat.data;

import com.talriza.chat.download.okdownload.OkDownloadManager;

/**
 * Downloads of MV and template resources, one at a time. The work is PageParamsHolder's (OkDownload
 * task per URL, MD5 check, unzip or copy as the request asks); this is the name its callers use.
 */
public class ResourceDownloader {

    private static volatile ResourceDownloader instance;

    private ResourceDownloader() {
    }

    public static ResourceDownloader getInstance() {
        if (instance == null) {
            synchronized (ResourceDownloader.class) {
                if (instance == null) {
                    instance = new ResourceDownloader();
                }
            }
        }
        return instance;
    }

    public void requestDownload(DownloadRequest request, DownloadListener listener) {
        PageParamsHolder.getInstance().requestDownload(request, listener);
    }

    /** Marks the waiting and running downloads stopped (their listeners get an error). */
    public void suspendPending() {
        PageParamsHolder.getInstance().suspendPending();
    }

    /** Stops every resource download: the waiting ones and the running OkDownload tasks. */
    public void cancelAll() {
        PageParamsHolder.getInstance().suspendPending();
        OkDownloadManager.Companion.getLazyInstance().cancelAll();
    }
}
