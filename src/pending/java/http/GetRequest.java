/*
 * Builds a GET CacheRequest from the base settings through GetRequestBuilder, without a Context or
 * the cache flags that ContextGetRequest adds.
 */
package http;

import builder.GetRequestBuilder;

import com.transsion.http.request.HttpMethod;

import media.cache.CacheRequest;

public class GetRequest extends HttpRequestBase<GetRequest> {
    public CacheRequest buildRequest() {
        return new GetRequestBuilder(url, tag, HttpMethod.GET,
                headers, allowRetry, connectTimeout,
                readTimeout, useGzip, sslSocketFactory,
                hostnameVerifier, followRedirects).build();
    }
}
