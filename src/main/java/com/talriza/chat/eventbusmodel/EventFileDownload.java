/*
 * A serializable download event that holds a progress value and a state matching the DOWNLOAD_
 * constants.
 */
package com.talriza.chat.eventbusmodel;

import java.io.Serializable;

public class EventFileDownload implements Serializable {
    public static final int DOWNLOAD_FAILED = -1;
    public static final int DOWNLOAD_PENDING = 0;
    public static final int DOWNLOAD_START = 1;
    public static final int DOWNLOAD_PROGRESS = 2;
    public static final int DOWNLOAD_SUCCESS = 3;

    /**
     * Starts at 0, which is DOWNLOAD_PENDING.
     */
    private int mDownloadState = 0;
    private int mDownloadProgress = 0;

    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        mDownloadProgress = downloadProgress;
    }

    /**
     * True only when the state is 3, the value of DOWNLOAD_SUCCESS.
     */
    public boolean isDownload(){
        return mDownloadState == 3;
    }

}
