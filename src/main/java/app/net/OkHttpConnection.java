/*
 * Implements both the connection and its response on one object backed by OkHttp. Headers and
 * method accumulate in a Request.Builder. execute builds the request, runs it synchronously
 * through FirebasePerfOkHttpClient, stores the response and returns this same object. The response
 * getters read that stored response until release closes and clears it. The nested factory builds
 * one OkHttpClient lazily and hands it to every connection it opens.
 */
package app.net;

import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.liulishuo.okdownload.RedirectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 使用 OkHttpClient
 */
public class OkHttpConnection implements HttpConnection, HttpConnection.HttpResponse2 {
    final OkHttpClient client;
    private final Request.Builder requestBuilder;
    /**
     * Null until execute runs and again after release; getRequestHeaders then rebuilds the headers
     * from the builder instead.
     */
    private Request request;
    /**
     * Null before execute and after release. getHeader and getHeaders then return null, while
     * getResponseCode and getInputStream throw IOException.
     */
    Response response;

    OkHttpConnection(OkHttpClient client, Request.Builder requestBuilder) {
        this.client = client;
        this.requestBuilder = requestBuilder;
    }

    OkHttpConnection(OkHttpClient client, String url) {
        this(client, new Request.Builder().url(url));
    }

    @Override
    public void addHeader(String key, String value) {
        requestBuilder.addHeader(key, value);
    }

    @Override
    public boolean setMethod(String name) throws ProtocolException {
        // The body is always null, so OkHttp accepts only methods that allow no body, such as GET
        // or HEAD; when it accepts, this returns true.
        requestBuilder.method(name, null);
        return true;
    }

    @Override
    public HttpResponse2 execute() throws IOException {
        request = requestBuilder.build();
        // Blocks the calling thread until the response headers arrive.
        response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        return this;
    }

    @Override
    public String getUrl() {
        Response networkResponse = response.priorResponse();
        // priorResponse is set when OkHttp followed a redirect. For example, 302 then 200 returns
        // the final URL, while a direct 200 or a failing final code gives null.
        if (networkResponse != null && response.isSuccessful() && RedirectUtil.isRedirect(networkResponse.code())) {
            return response.request().url().toString();
        }

        return null;
    }

    /**
     * 获取指定名称的响应头
     * @param name 头名称
     * @return 头的对应值
     */
    @Nullable
    @Override
    public String getHeader(String name) {
        return response == null ? null : response.header(name);
    }

    @Nullable
    @Override
    public Map<String, List<String>> getHeaders() {
        return response == null ? null : response.headers().toMultimap();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (response == null) {
            throw new IOException("Please invoke execute first!");
        }

        ResponseBody responseBody = response.body();

        if (responseBody == null) {
            throw new IOException("no body found on response!");
        }

        return responseBody.byteStream();

    }

    @Override
    public Map<String, List<String>> getRequestHeaders() {
        if (request != null) {
            return request.headers().toMultimap();
        }
        // Before execute, a throwaway Request is built just to read the headers, so the builder
        // must already hold a URL.
        return requestBuilder.build().headers().toMultimap();
    }

    @Override
    public int getResponseCode() throws IOException {

        if (response == null) {
            throw new IOException("Please invoke execute first!");
        }

        return response.code();
    }

    @Override
    public void release() {
        request = null;
        // Reads the field once into a local so that closing and clearing act on the same response;
        // calling release twice does nothing more.
        Response response = this.response;
        if (response != null) {
            response.close();
        }
        this.response = null;
    }

    public static class OkHttpConnectionFactory implements HttpConnectionFactory {
        private OkHttpClient.Builder client;

        @Override
        public HttpConnection open(String url) throws IOException {
            return new OkHttpConnection(getCachedClient(), url);
        }

        private volatile OkHttpClient cachedClient;

        private OkHttpClient getCachedClient() throws IOException {
            if (cachedClient == null) {
                // Double-checked locking: the volatile field lets later calls skip the lock, and
                // the lock is class-wide, so factories building their own clients wait on each
                // other.
                synchronized (OkHttpConnectionFactory.class) {
                    if (cachedClient == null) {
                        // A preset builder, if any, wins over the default one; it is dropped after
                        // building so the client is made only once.
                        cachedClient = client != null ? client.build() : buildClient();
                        client = null;
                    }
                }
            }

            return this.cachedClient;
        }

        private OkHttpClient buildClient() {
            // 使用默认的证书与主机名校验
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            return clientBuilder.build();
        }
    }
}
