/*
 * Holds the HTTP request settings shared by its subclasses. The fluent setters return this cast to
 * the subclass type T, so calls chain without casts. Defaults are retries allowed, 10,000 ms
 * connect and read timeouts, redirects followed, and gzip and cache off. The subclasses read these
 * fields when they build a request.
 */
package http;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public abstract class HttpRequestBase<T extends HttpRequestBase> {

    /**
     * Keeps headers in the order they were added; adding a key again replaces its value but keeps
     * its place.
     */
    protected Map<String, String> headers = new LinkedHashMap<>();
    protected boolean allowRetry = true;
    protected int connectTimeout = 10 * 1000;
    protected int readTimeout = 10 * 1000;

    protected boolean useGzip = false;
    protected boolean useCache = false;
    protected boolean followRedirects = true;
    protected String url;
    protected Object tag;

    protected SSLSocketFactory sslSocketFactory;
    protected HostnameVerifier hostnameVerifier;

    public T addHeader(String key, String value) {
        headers.put(key, value);
        // The unchecked cast is right only when a subclass passes its own type as T, as the
        // request classes here do.
        return (T) this;
    }

    public T setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
        return (T) this;
    }

    public T setUseCache(boolean useCache) {
        this.useCache = useCache;
        return (T) this;
    }

    public T setAllowRetry(boolean allowRetry) {
        this.allowRetry = allowRetry;
        return (T) this;
    }

    public T setReadTimeout(int timeout) {
        this.readTimeout = timeout;
        return (T) this;
    }

    public T setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
        return (T) this;
    }

    public T setUrl(String url) {
        this.url = url;
        return (T) this;
    }
}
