/*
 * Builds a POST CacheRequest with the JSON content type, taking its body either from a string or
 * from a params map.
 */
package http;

import builder.PostRequestBuilder;

import com.transsion.http.request.ContentType;
import com.transsion.http.request.HttpMethod;

import java.util.Map;

import media.cache.CacheRequest;

import org.json.JSONObject;

public class PostJsonRequest extends HttpRequestBase<PostJsonRequest> {
    protected Map<String, Object> params;
    protected String body;

    public CacheRequest buildRequest() {
        // When params is set, it is serialized with org.json's JSONObject and replaces any body
        // given through setBody. When params is null, body is sent as set, which may be null.
        if (params != null) {
            JSONObject jsonObject = new JSONObject(params);
            body = jsonObject.toString();
        }
        return new PostRequestBuilder(url, tag, HttpMethod.POST,
                headers, body, allowRetry,
                connectTimeout, readTimeout, useGzip,
                ContentType.JSON, sslSocketFactory,
                hostnameVerifier, followRedirects).build();
    }

    public PostJsonRequest setBody(String body) {
        this.body = body;
        return this;
    }
}
