package app.download.source;

import okhttp3.OkHttpClient;

/**
 * Holds the client, the most downloads DownloadManager2 runs at once, and the URL (a tag such as "sticker")
 * exactly as passed in. Nothing is validated, and there are no setters.
 */
public class NetworkConfig {
    private String url;
    private int maxConcurrent;
    private OkHttpClient client;

    public NetworkConfig(OkHttpClient client, int maxConcurrent, String url) {
        this.client = client;
        this.maxConcurrent = maxConcurrent;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getMaxConcurrent() {
        return maxConcurrent;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
