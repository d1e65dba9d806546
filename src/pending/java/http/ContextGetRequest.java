/*
 * Builds a GET CacheRequest through ContextGetRequestBuilder, adding a Context and two flags,
 * cacheEnabled and forceNetwork, to the shared base settings.
 */
package http;

import android.content.Context;

import builder.ContextGetRequestBuilder;

import com.transsion.http.request.HttpMethod;

import media.cache.CacheRequest;

public class ContextGetRequest extends HttpRequestBase<ContextGetRequest> {

    private Context context;
    /**
     * A separate flag from the base class's useCache; the builder receives both.
     */
    private boolean cacheEnabled;

    private boolean forceNetwork = false;

    public ContextGetRequest(Context context) {
        this.context = context;
    }

    /**
     * Reads the fields as they are at call time, so every setter must be called before this.
     */
    public CacheRequest buildRequest() {
        return new ContextGetRequestBuilder(context, url, cacheEnabled,
                tag, HttpMethod.GET,
                headers, allowRetry, connectTimeout,
                readTimeout, useGzip, sslSocketFactory,
                hostnameVerifier, useCache, followRedirects, forceNetwork).build();
    }

    public ContextGetRequest setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    public ContextGetRequest setForceNetwork(boolean forceNetwork) {
        this.forceNetwork = forceNetwork;
        return this;
    }
}
