package com.talriza.chat.data;

/**
 * A file to download, by its url, with the options FileDownloadManager and ResourceDownloader
 * (PageParamsHolder) read.
 */
public class DownloadRequest {
    public final String url;
    /** Ask only for the bytes after a partial file already in the cache. */
    public boolean resume;
    /** Compare the file's MD5 with md5 when one is given (unzipping happens after a passing check). */
    public boolean checkMd5 = true;
    public String md5;
    public boolean unzip;
    public String unzipDir;
    /** With unzip: report each unzipped entry to onComplete instead of the folder. */
    public boolean useEntryCallback;
    public boolean deleteAfterUnzip;
    /** Move the downloaded file here (when not unzipping). */
    public String copyTo;
    /** Stop the other resource downloads first. */
    public boolean cancelOthers;
    public boolean useCache;
    public boolean allowMobile;
    public boolean retryOnFail;
    public boolean largeFile;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
