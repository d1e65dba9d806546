package com.tn.lib.download;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.breakpoint.BreakpointStore;
import com.liulishuo.okdownload.core.dispatcher.CallbackDispatcher;
import com.liulishuo.okdownload.core.download.DownloadStrategy;

/**
 * The app's access point to the download engine's shared parts (OkDownload's singleton): the
 * breakpoint store that holds each task's progress info, the callback dispatcher and the
 * download strategy.
 */
public class DownloadManager2 {

    private static final DownloadManager2 INSTANCE = new DownloadManager2();

    public static DownloadManager2 getInstance() {
        return INSTANCE;
    }

    public BreakpointStore getInfoStore() {
        return OkDownload.with().breakpointStore();
    }

    public BreakpointStore infoStore() {
        return getInfoStore();
    }

    public BreakpointStore taskStore() {
        return getInfoStore();
    }

    public CallbackDispatcher getCallbackDispatcher() {
        return OkDownload.with().callbackDispatcher();
    }

    public DownloadStrategy getDownloadStrategy() {
        return OkDownload.with().downloadStrategy();
    }
}
