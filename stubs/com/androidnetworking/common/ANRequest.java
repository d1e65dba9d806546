// Stand-in for Fast Android Networking (not served by the registry): one HTTP request (GET, POST with a
// string or form body, or multipart upload) run on OkHttp from a small priority-ordered worker pool.
// Responses with HTTP >= 400 come back as ANError ("responseFromServerError", with the response);
// transport failures as "connectionError"; cancel() gives "requestCancelledError". Callbacks run on the
// main thread unless setDeliverOnWorkThread(true). A request can be run again (the listener may resubmit it).
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.androidnetworking.internal.RequestProgressBody;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ANRequest<T extends ANRequest> {
    static final int METHOD_GET = 0;
    static final int METHOD_POST = 1;
    static final int METHOD_MULTIPART = 2;

    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final ThreadPoolExecutor EXECUTOR;

    static {
        final AtomicInteger count = new AtomicInteger();
        int threads = Math.max(3, Runtime.getRuntime().availableProcessors());
        EXECUTOR = new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<>(),
                r -> {
                    Thread t = new Thread(r, "an-request-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                });
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private final int method;
    private final Builder<?> builder;
    private UploadProgressListener uploadProgressListener;
    private volatile boolean canceled;
    private volatile Call call;

    public ANRequest(GetRequestBuilder builder) {
        this.method = METHOD_GET;
        this.builder = builder;
    }

    public ANRequest(PostRequestBuilder builder) {
        this.method = METHOD_POST;
        this.builder = builder;
    }

    public ANRequest(MultiPartBuilder builder) {
        this.method = METHOD_MULTIPART;
        this.builder = builder;
    }

    public Priority getPriority() {
        return builder.priority;
    }

    public Object getTag() {
        return builder.tag;
    }

    /** The url with the query parameters added. */
    public String getUrl() {
        HttpUrl parsed = HttpUrl.parse(builder.url);
        if (parsed == null || builder.queryParameters.isEmpty()) {
            return builder.url;
        }
        HttpUrl.Builder ub = parsed.newBuilder();
        for (Map.Entry<String, String> e : builder.queryParameters.entrySet()) {
            ub.addQueryParameter(e.getKey(), e.getValue());
        }
        return ub.build().toString();
    }

    public Headers getHeaders() {
        Headers.Builder hb = new Headers.Builder();
        for (String[] h : builder.headers) {
            if (h[0] != null && h[1] != null) {
                hb.add(h[0], h[1]);
            }
        }
        return hb.build();
    }

    public T setUploadProgressListener(UploadProgressListener listener) {
        this.uploadProgressListener = listener;
        return (T) this;
    }

    public boolean isCanceled() {
        return canceled;
    }

    // forceCancel is ignored in this stub, and every call cancels. In Fast Android Networking it
    // overrides the progress threshold set by setPercentageThresholdForCancelling, which this stub
    // does not have.
    public void cancel(boolean forceCancel) {
        canceled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    /** The body of a POST: the string body if one was set, else a form of the body parameters. */
    public RequestBody getRequestBody() {
        PostRequestBuilder b = (PostRequestBuilder) builder;
        if (b.stringBody != null) {
            // With no content type set, a string body goes out as text/plain in this stub. Fast
            // Android Networking sends it as text/x-markdown; charset=utf-8.
            String type = b.contentType != null ? b.contentType : "text/plain; charset=utf-8";
            return RequestBody.create(MediaType.parse(type), b.stringBody);
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : b.bodyParameters.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        return form.build();
    }

    /** The body of an upload: text parts (no content type) and file parts. */
    public RequestBody getMultiPartRequestBody() {
        MultiPartBuilder b = (MultiPartBuilder) builder;
        MultipartBody.Builder mb = new MultipartBody.Builder();
        MediaType type = b.contentType != null ? MediaType.parse(b.contentType) : null;
        mb.setType(type != null ? type : MultipartBody.FORM);
        for (Map.Entry<String, String> e : b.multipartParameters.entrySet()) {
            mb.addFormDataPart(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, File> e : b.multipartFiles.entrySet()) {
            File file = e.getValue();
            String guessed = URLConnection.guessContentTypeFromName(file.getName());
            MediaType fileType = MediaType.parse(guessed != null ? guessed : "application/octet-stream");
            mb.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(fileType, file));
        }
        return mb.build();
    }

    /** Runs the request on the worker pool; the listener gets the response or an ANError. */
    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        final long seq = SEQUENCE.incrementAndGet();
        final int rank = builder.priority == null ? Priority.MEDIUM.ordinal() : builder.priority.ordinal();
        EXECUTOR.execute(new Job(rank, seq) {
            @Override
            public void run() {
                execute(listener);
            }
        });
    }

    private Request buildRequest() {
        Request.Builder rb = new Request.Builder().url(getUrl());
        rb.headers(getHeaders());
        if (builder.userAgent != null) {
            rb.header("User-Agent", builder.userAgent);
        }
        if (builder.maxAgeSeconds >= 0) {
            rb.cacheControl(new CacheControl.Builder().maxAge(builder.maxAgeSeconds, TimeUnit.SECONDS).build());
        }
        if (builder.tag != null) {
            rb.tag(builder.tag);
        }
        if (method == METHOD_POST) {
            RequestBody body = getRequestBody();
            rb.post(uploadProgressListener != null ? new RequestProgressBody(body, uploadProgressListener) : body);
        } else if (method == METHOD_MULTIPART) {
            rb.post(new RequestProgressBody(getMultiPartRequestBody(), uploadProgressListener));
        } else {
            rb.get();
        }
        return rb.build();
    }

    private void execute(OkHttpResponseListener listener) {
        if (canceled) {
            deliverError(listener, cancelledError());
            return;
        }
        Response response;
        try {
            OkHttpClient client = builder.okHttpClient != null ? builder.okHttpClient : AndroidNetworking.getClient();
            Call c = client.newCall(buildRequest());
            call = c;
            if (canceled) {
                c.cancel();
            }
            response = c.execute();
        } catch (IOException | RuntimeException e) {
            deliverError(listener, canceled ? cancelledError() : new ANError(e));
            return;
        } finally {
            call = null;
        }
        if (canceled) {
            response.close();
            deliverError(listener, cancelledError());
            return;
        }
        if (response.code() >= 400) {
            ANError error = new ANError(response);
            ResponseBody body = response.body();
            try {
                error.setErrorBody(body == null ? null : body.string());
            } catch (IOException ignored) {
                // the status alone describes the error
            } finally {
                response.close();
            }
            deliverError(listener, error);
            return;
        }
        try {
            listener.onParseResponse(response);
        } catch (RuntimeException e) {
            response.close();
            ANError error = new ANError(e);
            error.setErrorDetail("parseError");
            deliverError(listener, error);
            return;
        }
        final Response delivered = response;
        deliver(() -> listener.onResponse(delivered));
    }

    private ANError cancelledError() {
        ANError error = new ANError();
        error.setErrorDetail(ANError.REQUEST_CANCELLED_ERROR);
        return error;
    }

    private void deliverError(final OkHttpResponseListener listener, final ANError error) {
        deliver(() -> listener.onError(error));
    }

    private void deliver(Runnable r) {
        if (builder.deliverOnWorkThread) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    private abstract static class Job implements Runnable, Comparable<Job> {
        final int rank;
        final long seq;

        Job(int rank, long seq) {
            this.rank = rank;
            this.seq = seq;
        }

        @Override
        public int compareTo(Job o) {
            if (rank != o.rank) {
                return rank > o.rank ? -1 : 1;
            }
            return Long.compare(seq, o.seq);
        }
    }

    /** What every request builder holds: url, headers, query, priority, client, delivery thread. */
    public abstract static class Builder<B extends Builder<B>> {
        final String url;
        final List<String[]> headers = new ArrayList<>();
        final Map<String, String> queryParameters = new LinkedHashMap<>();
        Priority priority = Priority.MEDIUM;
        Object tag;
        OkHttpClient okHttpClient;
        String userAgent;
        boolean deliverOnWorkThread;
        int maxAgeSeconds = -1;

        Builder(String url) {
            this.url = url;
        }

        private B self() {
            return (B) this;
        }

        public B setPriority(Priority priority) {
            this.priority = priority;
            return self();
        }

        public B setTag(Object tag) {
            this.tag = tag;
            return self();
        }

        public B setOkHttpClient(OkHttpClient client) {
            this.okHttpClient = client;
            return self();
        }

        public B setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return self();
        }

        /** true: callbacks run on the worker thread instead of the main thread. */
        public B setDeliverOnWorkThread(boolean onWorkThread) {
            this.deliverOnWorkThread = onWorkThread;
            return self();
        }

        public B addHeaders(String key, String value) {
            headers.add(new String[]{key, value});
            return self();
        }

        public B addHeaders(Map<String, String> map) {
            if (map != null) {
                for (Map.Entry<String, String> e : map.entrySet()) {
                    headers.add(new String[]{e.getKey(), e.getValue()});
                }
            }
            return self();
        }

        public B addQueryParameter(String key, String value) {
            queryParameters.put(key, value);
            return self();
        }

        public B addQueryParameter(Map<String, String> map) {
            if (map != null) {
                queryParameters.putAll(map);
            }
            return self();
        }

        /** Lets a cached response of up to this age serve the request (the client needs a Cache). */
        public B setMaxAgeCacheControl(int maxAge, TimeUnit unit) {
            this.maxAgeSeconds = (int) unit.toSeconds(maxAge);
            return self();
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {
        public GetRequestBuilder(String url) {
            super(url);
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {
        final Map<String, String> bodyParameters = new LinkedHashMap<>();
        String stringBody;
        String contentType;

        public PostRequestBuilder(String url) {
            super(url);
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        public PostRequestBuilder addBodyParameter(Map<String, ?> map) {
            if (map != null) {
                for (Map.Entry<String, ?> e : map.entrySet()) {
                    bodyParameters.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
                }
            }
            return this;
        }

        public PostRequestBuilder addStringBody(String body) {
            this.stringBody = body;
            return this;
        }

        public PostRequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public static class MultiPartBuilder extends Builder<MultiPartBuilder> {
        final Map<String, String> multipartParameters = new LinkedHashMap<>();
        final Map<String, File> multipartFiles = new LinkedHashMap<>();
        String contentType;

        public MultiPartBuilder(String url) {
            super(url);
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            multipartParameters.put(key, value == null ? "" : value);
            return this;
        }

        public MultiPartBuilder addMultipartParameter(Map<String, String> map) {
            if (map != null) {
                for (Map.Entry<String, String> e : map.entrySet()) {
                    addMultipartParameter(e.getKey(), e.getValue());
                }
            }
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            multipartFiles.put(key, file);
            return this;
        }

        public MultiPartBuilder addMultipartFile(Map<String, File> map) {
            if (map != null) {
                multipartFiles.putAll(map);
            }
            return this;
        }

        public MultiPartBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
