package app.download.source;

import okhttp3.OkHttpClient;

/**
 * Holds the client, retry count and URL exactly as passed in. Nothing is validated, and there are
 * no setters.
 */
public class NetworkConfig {
    private String url;
    private int retries;
    private OkHttpClient client;

    public NetworkConfig(OkHttpClient client, int retries, String url) {
        this.client = client;
        this.retries = retries;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getRetries() {
        return retries;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
