package com.talriza.chat.data;

/**
 * A file to download, by its url.
 */
public class DownloadRequest {
    public final String url;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
