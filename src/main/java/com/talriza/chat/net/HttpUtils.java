/*
 * Sets up one shared HTTP layer and sends app requests through it. A lazily created singleton
 * builds five OkHttp clients that differ in timeouts, interceptors, caching and retry. It
 * registers the main client as the Android Networking default, and each request helper picks one
 * of the clients. Every helper sends its request asynchronously through getAsOkHttpResponse,
 * except the segment upload, which takes its own listener, and getPopular, which makes a blocking
 * OkHttp call on an executor. DefaultOkHttpResponseListener reads the body once, lets the
 * HttpCallback parse it, checks the HTTP status and the JSON envelope code, and then calls either
 * onSuccess or onError on the callback. Debug output is gated by a static switch that the
 * constructor first sets from Log.isLoggable.
 */
package com.talriza.chat.net;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.netease.mam.agent.http.base.okhttp3.base.MamMuliEventListener;
import com.talriza.chat.DebugFlags;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.bean.FreeHostName;
import com.talriza.chat.data.trace.MultiEventListener;
import com.talriza.chat.me.login.LoginNetworkInterceptor;
import com.talriza.chat.net.dns.internal.IpManager;
import com.talriza.chat.net.dns.strategy.DnsManager;
import com.talriza.chat.net.interceptor.ChangeUrlIntercept;
import com.talriza.chat.net.interceptor.RetryIntercepter;
import com.talriza.chat.net.interceptor.TimeOutRemoteInterceptor;
import com.talriza.chat.net.interceptor.GalvizaHeaderIntercept;
import com.talriza.chat.net.response.BaseResponse;
import com.talriza.chat.net.response.ListDataResponse;
import com.talriza.chat.net.response.SimpleResponse;
import com.talriza.chat.net.rx.RxRequestErr;
import com.talriza.chat.utils.AppPreferences;

import app.util2.FileUtils2;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;

import executor.AppExecutors;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import logging.Logger2;

import im.callback.ErrorCallback;
import net.ResponseErrorCallback;
import json.JsonUtils;
import com.androidnetworking.AndroidNetworking;
import networking.ResponseCallback;
import networking.ResultListener;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import retry.RetryPolicy;

import testing.MonkeyDetector;

/**
 * Callers reach the single instance only through getInstance. Its constructor builds every client
 * and initializes Android Networking, so the first getInstance call must come before any helper
 * below is used.
 */
public class HttpUtils {

    /***
     * 网络请求超时时间
     ****/
    public static final int TIMEOUT_SECONDS = 30; // seconds
    /**
     * Applied with TimeUnit.MINUTES as the read and write timeout of mUploadClient and
     * mRetryClient, so a slow transfer can run for up to 15 minutes before it times out.
     */
    public static final int TIMEOUT = 15; // in minutes
    public static final int TIMEOUT_MIN = 1; // in minutes

    /**
     * Passed to RetryIntercepter as its retry count. getRetryClient also receives it, but that
     * method only checks whether its argument is above zero.
     */
    public static final int MAX_RETRY_TIMES = 3;
    /**
     * Default priority for helpers that take no Priority argument. uploadImage(url, file,
     * callback) passes Priority.MEDIUM directly instead.
     */
    public static final Priority PRIORITY = Priority.MEDIUM;

    /**
     * Holds the same text that postJson sets as its content type as a literal string.
     */
    public static final String JSON = "application/json; charset=utf-8";
    /**
     * Content type of each body built by UploadSegmentRequest.
     */
    public static final MediaType STREAM = MediaType.parse("application/octet-stream");
    /**
     * Non-final, so any code can change the tag that the log calls in this class use.
     */
    public static String TAG = "HttpUtils";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile HttpUtils sHttpUtils;
    /**
     * Main client, registered with Android Networking in init. Any request that does not call
     * setOkHttpClient goes through it, and so does getDnsIP.
     */
    private OkHttpClient client;
    /**
     * Short-timeout client with a 3 s connect timeout and 10 s read and write timeouts. The long
     * get overload uses it only when neither needCache nor needsRetry is set.
     */
    private OkHttpClient mFastClient;
    /**
     * Client with a 10 MiB disk cache, built in generateCache. Requests that pass needCache use
     * it.
     */
    private OkHttpClient mCacheClient;
    /**
     * Derived from client through newBuilder, so it keeps client's interceptors and DNS and adds
     * RetryIntercepter and 15-minute read and write timeouts.
     */
    private OkHttpClient mRetryClient;
    /**
     * Client for multipart and segment uploads. It rewrites URLs with the upload URL type and
     * retries both at the OkHttp level and through RetryIntercepter.
     */
    private OkHttpClient mUploadClient;

    /**
     * Gates debug(). The constructor overwrites it, and setReleaseLogSwitch and
     * resetReleaseLogSwitch change it at run time.
     */
    private static boolean logSwitchForRelease = false;

    // 头上传时间相关常量
    public static final String HEADER_X_GALVIZA_CLIENT = "X-Trassnet-Client";
    public static final String HEADER_X_GALVIZA_TIMESTAMP = "X-Trassnet-Timestamp";
    public static final String HEADER_X_GALVIZA_SIGN = "X-Trassnet-Sign";
    public static final String HEADER_X_GALVIZA_REQUESTID = "X-Trassnet-RequestId";
    /**
     * Holds the same header name as HEADER_X_GALVIZA_CLIENT.
     */
    public static final String GALVIZA_HEADER = "X-Trassnet-Client";
    public static final String GALVIZA_HEADER_LOG_TIME_LOCK = "X-Trassnet-Time";
    public static final String GALVIZA_HEADER_LOG_TIME_CURR = "X-Trassnet-Time2";
    /**
     * 1024 * 512 = 524,288 bytes, the size of each chunk sent by uploadFileSegment. Only the last
     * segment of a file can be shorter.
     */
    public static final int SEGMENT_LEN = 1024 * 512;

    /**
     * Private, so instances come only from getInstance, which runs this at most once.
     */
    private HttpUtils() {
        init();

        // Runs after init and overwrites any earlier setReleaseLogSwitch or resetReleaseLogSwitch
        // call. Logging therefore starts enabled only if the LannetroHttp tag is loggable at VERBOSE.
        logSwitchForRelease = Log.isLoggable("LannetroHttp", Log.VERBOSE);
    }

    /**
     * The order of the steps matters. client must be built before mRetryClient copies it through
     * newBuilder, and AndroidNetworking.initialize runs last so it receives the finished main
     * client.
     */
    private void init() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect timeout in milliseconds from HttpTimeOutConfig. Only mUploadClient and
        // mRetryClient set it, and the main and cache clients keep the OkHttp default.
        long httpConnectTimeout = HttpTimeOutConfig.getInstance().getConnectTimeout();
        // NO_PROXY bypasses any system proxy. GalvizaHeaderIntercept sees the request before
        // ChangeUrlIntercept rewrites its URL, so swapping the two changes which URL the header
        // step works on.
        builder.proxy(Proxy.NO_PROXY)
                .addInterceptor(new TimeOutRemoteInterceptor())
                .retryOnConnectionFailure(false)
                .addInterceptor(new GalvizaHeaderIntercept())
                .addInterceptor(new ChangeUrlIntercept(ChangeUrlIntercept.URL_TYPE_API))
                .addNetworkInterceptor(new LoginNetworkInterceptor());

        // Every client built here resolves hostnames through DnsManager and reports call events
        // through the same MultiEventListener instance.
        client = builder.eventListener(MamMuliEventListener.createMamEventListener(MultiEventListener.instance))
                .dns(DnsManager.getINSTANCE())
                .build();

        // Built from a fresh builder rather than from client, so it has no
        // TimeOutRemoteInterceptor.
        mFastClient = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new GalvizaHeaderIntercept())
                .addInterceptor(new ChangeUrlIntercept(ChangeUrlIntercept.URL_TYPE_API))
                .addNetworkInterceptor(new LoginNetworkInterceptor())
                .retryOnConnectionFailure(false)
                .eventListener(MamMuliEventListener.createMamEventListener(MultiEventListener.instance))
                .dns(DnsManager.getINSTANCE())
                .build();

        // Of the clients built here, this is the only one with retryOnConnectionFailure(true).
        // RetryIntercepter is added after the header and URL-rewrite steps, so it sits after them
        // in the application chain.
        OkHttpClient.Builder uploadBuilder = new OkHttpClient.Builder();
        mUploadClient = uploadBuilder.proxy(Proxy.NO_PROXY)
                .connectTimeout(httpConnectTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(HttpUtils.TIMEOUT, TimeUnit.MINUTES)
                .readTimeout(HttpUtils.TIMEOUT, TimeUnit.MINUTES)
                .addInterceptor(new GalvizaHeaderIntercept())
                .addNetworkInterceptor(new LoginNetworkInterceptor())
                .addInterceptor(new ChangeUrlIntercept(ChangeUrlIntercept.URL_TYPE_UPLOAD))
                .eventListener(MamMuliEventListener.createMamEventListener(MultiEventListener.instance))
                .retryOnConnectionFailure(true)
                .dns(DnsManager.getINSTANCE())
                .addInterceptor(new RetryIntercepter(MAX_RETRY_TIMES))
                .build();

        // Builds mCacheClient. Neither argument is read in the method body.
        generateCache(null, null);

        // newBuilder copies client's application interceptors (timeout, header and URL rewrite)
        // and its network interceptor. The calls below only append RetryIntercepter and replace
        // timeouts, proxy, DNS and the event listener.
        mRetryClient = client.newBuilder()
                .proxy(Proxy.NO_PROXY)
                .connectTimeout(httpConnectTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(HttpUtils.TIMEOUT, TimeUnit.MINUTES)
                .readTimeout(HttpUtils.TIMEOUT, TimeUnit.MINUTES)
                .addInterceptor(new RetryIntercepter(MAX_RETRY_TIMES))
                .dns(DnsManager.getINSTANCE())
                .eventListener(MamMuliEventListener.createMamEventListener(MultiEventListener.instance))
                .build();

        // The constructor calls this, so Android Networking is ready as soon as the first
        // getInstance returns.
        AndroidNetworking.initialize(VshowApplication.getInstance(), client);
    }

    /**
     * Builds mCacheClient with a 10 MiB disk cache in the directory returned by
     * FileUtils2.getHttpCacheDir.
     */
    private void generateCache(ConnectionPool pool, ExecutorService executor) {

        File httpCacheDir = new File(FileUtils2.getHttpCacheDir());
        // 10 * 1024 * 1024 = 10,485,760 bytes, the most the disk cache can hold.
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        Cache cache = new Cache(httpCacheDir, cacheSize);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        mCacheClient = builder.proxy(Proxy.NO_PROXY)
                .addInterceptor(new TimeOutRemoteInterceptor())
                .cache(cache)
                .addInterceptor(new GalvizaHeaderIntercept())
                .addInterceptor(new ChangeUrlIntercept(ChangeUrlIntercept.URL_TYPE_API))
                .addNetworkInterceptor(new LoginNetworkInterceptor())
                .addNetworkInterceptor(new Interceptor() {
                    // Network interceptor that runs on responses fetched from the server, so
                    // entries go into the cache with the rewritten headers.
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        // Replacing Cache-Control with max-age=7200 keeps each response fresh for
                        // 2 hours whatever the server sent. Removing Date makes OkHttp measure the
                        // entry's age from when the response arrived instead of from the server
                        // clock.
                        return originalResponse.newBuilder()
                                .header("Cache-Control", "max-age=7200")
                                .removeHeader("Date")
                                .build();
                    }
                })
                .dns(DnsManager.getINSTANCE())
                .eventListener(MamMuliEventListener.createMamEventListener(MultiEventListener.instance))
                .build();
    }

    /**
     * Double-checked locking. The unsynchronized first check keeps later calls lock-free, and the
     * second check inside the lock stops two threads from both constructing.
     */
    public static HttpUtils getInstance() {
        if (sHttpUtils == null) {
            synchronized (HttpUtils.class) {
                if (sHttpUtils == null) {
                    sHttpUtils = new HttpUtils();
                }
            }
        }
        return sHttpUtils;
    }

    private String getHost(String url) {
        String host = "";
        if (!TextUtils.isEmpty(url)) {
            try {
                Pattern pattern = Pattern.compile("(?<=//|)(([a-zA-Z0-9_-])+\\.)+\\w+");//匹配规则
                Matcher matcher = pattern.matcher(url);
                // With no match, or with an empty or null url, the method returns "". Regex
                // exceptions are swallowed, and "" is returned for them too.
                if (matcher.find()) {
                    host = matcher.group();
                }
            } catch (Exception e) {
            }
        }
        return host;
    }

    /**
     * Only the sign of retryCount matters. Any positive value gives the same client, and the retry
     * count used is the MAX_RETRY_TIMES given to RetryIntercepter in init. With a value of zero or
     * less it returns null, so callers must fall back to another client.
     */
    private OkHttpClient getRetryClient(int retryCount) {
        if (retryCount > 0) {
            // In debug builds the main client is returned, so requests there run without
            // RetryIntercepter and with the shorter default timeouts.
            if(DebugFlags.DEBUG){
                return client;
            }
            return mRetryClient;
        } else {
            return null;
        }
    }

    private Executor getExecutor() {
        return AppExecutors.getInstance().getVsExecutor();
    }

    /**
     * Forwards progress only when a callback exists. The video part's progress listener in
     * MyANRequest calls it.
     */
    private void onProgress(HttpCallback callback, int progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    /**
     * 完全打开网络日志开关
     */
    public static void setReleaseLogSwitch() {
        // Turning logging on also writes the OS info JSON once to the HTTP log, so the log file
        // starts with device details.
        logSwitchForRelease = true;
        LogUtils.httpLog(VshowApplication.osInfo.getJsonText());
    }

    /***
     * 关闭release请求日志
     */
    public static void resetReleaseLogSwitch() {
        // Silences debug() until setReleaseLogSwitch is called again.
        logSwitchForRelease = false;
    }

    /**
     * Returns the current state of the static switch, whether the constructor or a later setter
     * set it.
     */
    public static boolean getReleaseLogSwitch() {
        return logSwitchForRelease;
    }

    /**
     * The parameter TAG shadows the static field, so HttpUtils.TAG is written out in full for the
     * static one. A null argument is logged even when the switch is off, before the switch is
     * checked.
     */
    public void debug(String TAG, String msg) {
        if (msg == null || TAG == null) {
            Logger2.INSTANCE.debug(HttpUtils.TAG, "params is null");
            return;
        }
        if (!logSwitchForRelease) {
            return;
        }
        msg = TAG + " " + msg;

        Logger2.INSTANCE.debug(HttpUtils.TAG, msg);
        LogUtils.httpLog(msg);
    }

    /**
     * Uses the request's toString as the tag, or "unknown" when there is no response, and then
     * defers to debug(String, String).
     */
    public void debug(Response response, String msg) {
        String TAG = null;
        if (response != null && response.request() != null) {
            TAG = response.request().toString();
        } else {
            TAG = "unknown";
        }
        debug(TAG, msg);
    }

    /**
     * Reports the byte count of the whole part, the bytes not yet written, and whether that count
     * has reached zero.
     */
    interface ProgressListener {
        void onProgress(long total, long remaining, boolean done);
    }

    /**
     * An inner (non-static) class, because its progress callback reaches
     * HttpUtils.this.onProgress. It ignores any parts on the MultiPartBuilder and builds the whole
     * multipart body from its own three files.
     */
    class MyANRequest extends ANRequest {
        private File videoFile;
        private File picFile;
        private HttpCallback callback;
        private File musicFile;

        /**
         * videoFile and picFile are dereferenced when the body is built, so both must be non-null.
         * musicFile may be null.
         */
        public MyANRequest(MultiPartBuilder multiPartBuilder, File videoFile, HttpCallback callback, File picFile, File musicFile) {
            super(multiPartBuilder);
            this.videoFile = videoFile;
            this.callback = callback;
            this.picFile = picFile;
            this.musicFile = musicFile;
        }

        @Override
        public RequestBody getMultiPartRequestBody() {
            // Each part name is the file name with an extension appended as-is, so a file named
            // "clip" is sent as "clip.mp4".
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("videoFile", videoFile.getName() + ".mp4", createCustomRequestBody(MultipartBody.FORM, videoFile, new ProgressListener() {
                        @Override
                        public void onProgress(long total, long remaining, boolean done) {
                            // the video part counts for 95% of the overall progress
                            long progress = 95 * (total - remaining) / total;
                            // Example: with total 1000 and remaining 400, progress is 95 * 600 /
                            // 1000 = 57. Long division truncates, and only the video part reports
                            // progress here.
                            HttpUtils.this.onProgress(callback, (int) progress);
                        }
                    }))
                    .addFormDataPart("imageFile", picFile.getName() + ".webp", RequestBody.create(MediaType.parse("application/octet-stream"), picFile));
            // The music part is added only when a file was given, so the form has two or three
            // parts.
            if (musicFile != null) {
                builder.addFormDataPart("musicFile", musicFile.getName() + ".mp3", RequestBody.create(MediaType.parse("application/octet-stream"), musicFile));
            }
            return builder.build();
        }

        /**
         * Streams the file into the request in reads of up to 2048 bytes and calls the listener
         * after each chunk is written.
         */
        private RequestBody createCustomRequestBody(final MediaType contentType, final File file, final ProgressListener listener) {
            return new RequestBody() {

                @Override
                public MediaType contentType() {
                    return contentType;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    Source source = null;
                    try {
                        source = Okio.source(file);
                        Buffer buf = new Buffer();
                        // Starts at file.length(). contentLength() is read again on every progress
                        // call below, so both values come from the file's current size.
                        Long remaining = contentLength();
                        for (Long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                            sink.write(buf, readCount);
                            // Java evaluates arguments left to right, so remaining is decremented
                            // before remaining == 0 is tested. Example: a 4096-byte file gives
                            // calls (4096, 2048, false) and (4096, 0, true).
                            listener.onProgress(contentLength(), remaining -= readCount, remaining == 0);
                        }
                    } catch (Exception e) {
                        // The exception is reported and then rethrown, so OkHttp still fails the
                        // call, while the finally block closes the file source.
                        LogUtils.reportThrowable(e);
                        throw e;
                    } finally {
                        Util.closeQuietly(source);
                    }
                }

                @Override
                public long contentLength() {
                    return file.length();
                }

            };
        }
    }

    /**
     * Rx wrapper around the callback form. It emits the body once and then completes, or fails
     * with RxRequestErr carrying the code and message. Results that arrive after disposal are
     * dropped.
     */
    public Observable<String> get(final String url, int cacheHours) {
        return Observable.create(emitter -> {
            getInstance().get(url, cacheHours, new HttpCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    if (emitter.isDisposed())
                        return;
                    emitter.onNext(response);
                    emitter.onComplete();
                }

                @Override
                public void onError(int code, String message) {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    emitter.onError(new RxRequestErr(code, message));
                }
            });
        });
    }


    /**
     * cacheHours only goes to RetryPolicy.needsRetry to choose the retry client. needCache is
     * false, so mCacheClient is not used.
     */
    public ANRequest get(String url, int cacheHours, final HttpCallback callback) {
        return get(url, callback, PRIORITY, false, RetryPolicy.needsRetry(cacheHours), null, false);
    }

    /**
     * When needCache is true, the request uses mCacheClient with the 2-hour default max-age from
     * the overload below.
     */
    public ANRequest getForCache(String url, HttpCallback callback, boolean needCache) {
        return get(url, callback, PRIORITY, needCache, false, null, false);
    }

    /**
     * Fills in 2 as the cache max-age in hours.
     */
    public ANRequest get(String url, HttpCallback callback, Priority priority, boolean needCache, boolean needsRetry,
                         Map<String, String> headers, boolean needFastClient) {
        return get(url, callback, priority, needCache, needsRetry, headers, needFastClient, 2);
    }

    /**
     * The client is chosen in order: cache client, then retry client, then fast client, then
     * Android Networking's default. For example, needCache and needFastClient both true gives
     * mCacheClient.
     */
    public ANRequest get(String url, HttpCallback callback, Priority priority, boolean needCache,
                         boolean needsRetry, Map<String, String> headers, boolean needFastClient,
                         int hours) {
        debug(url, " get");
        // Delivery on a worker thread is requested only when the callback asks for it through
        // isObserveOnWorkThread.
        ANRequest.GetRequestBuilder builder = AndroidNetworking.get(url).setPriority(priority).setDeliverOnWorkThread(callback != null && callback.isObserveOnWorkThread());

        if (needCache) {
            // Sets the request's own max-age, so a cached entry older than hours hours is not
            // served even though the interceptor stored it with max-age=7200.
            builder.setMaxAgeCacheControl(hours, TimeUnit.HOURS).setOkHttpClient(mCacheClient);
        } else if (needsRetry) {
            // In debug builds getRetryClient returns the main client.
            builder.setOkHttpClient(getRetryClient(MAX_RETRY_TIMES));
        } else if (needFastClient) {
            builder.setOkHttpClient(mFastClient);
        }
        if (headers != null) {
            builder.addHeaders(headers);
        }
        // Under a monkey test run every request carries Connection: close, so no connection is
        // kept for reuse.
        if (MonkeyDetector.isUserMonkey()) {
            builder.addHeaders("Connection", "close");
        }

        ANRequest request = builder.build();
        // The listener keeps the request, so it can resend the same request after a connect
        // failure.
        request.getAsOkHttpResponse(new DefaultOkHttpResponseListener(callback, request));
        return request;
    }

    /**
     * Sends the map as form body parameters. The raw Map cast lets Object values through to
     * addBodyParameter.
     */
    @Deprecated
    public ANRequest post(String url, Map<String, Object> params, HttpCallback callback) {

        return post(url, params, callback, PRIORITY);
    }

    @Deprecated
    public ANRequest post(String url, Map<String, Object> params, HttpCallback callback, Priority priority) {

        debug(url, "post");
        // The default client is always used here, and there is no retry client or header map.
        ANRequest request = AndroidNetworking.post(url).addBodyParameter((Map) params)
                .setPriority(priority).setDeliverOnWorkThread(callback != null && callback.isObserveOnWorkThread())
                .build();
        request.getAsOkHttpResponse(new DefaultOkHttpResponseListener(callback, request));
        return request;
    }

    /**
     * Uses retryTimes 3, so the retry client is chosen. The expireTime argument is 0.
     */
    public Observable<String> postJson(String url, String jsonStr) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                getInstance().postJson(url, jsonStr, 0, 3, new HttpCallback<String>() {

                    @Override
                    public void onSuccess(String data) {
                        if (emitter.isDisposed())
                            return;
                        emitter.onNext(data);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (emitter.isDisposed())
                            return;
                        // super.onError does nothing here, because the no-arg constructor leaves
                        // both the listener and the error callback null.
                        super.onError(code, message);
                        emitter.onError(new RxRequestErr(code, message));
                    }
                });
            }
        });
    }

    /**
     * retryTimes 0 keeps the default client.
     */
    public ANRequest postJson(String url, String jsonStr, HttpCallback callback) {
        return postJson(url, jsonStr, 0, 0, callback, PRIORITY);
    }

    /**
     * Adds the default priority and no extra headers.
     */
    public ANRequest postJson(String url, String jsonStr, long expireTime, int retryTimes, HttpCallback callback) {
        return postJson(url, jsonStr, expireTime, retryTimes, callback, PRIORITY);
    }

    public ANRequest postJson(String url, String jsonStr, long expireTime, int retryTimes, HttpCallback callback, Priority priority) {
        return postJson(url, jsonStr, expireTime, retryTimes, callback, priority, null);
    }

    /**
     * Despite its name, params is added as request headers, not as body fields. An empty map adds
     * nothing.
     */
    public ANRequest postJson(String url, String jsonStr, long expireTime, int retryTimes, HttpCallback callback,
                              Priority priority, Map<String, String> params) {

        debug(url, jsonStr);
        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(url).addStringBody(jsonStr)
                .setContentType("application/json; charset=utf-8").setDeliverOnWorkThread(callback != null && callback.isObserveOnWorkThread())
                .setPriority(priority);

        if (params != null && !params.isEmpty()) {
            builder.addHeaders(params);
        }

        if (MonkeyDetector.isUserMonkey()) {
            builder.addHeaders("Connection", "close");
        }
        ANRequest request;
        // A positive retryTimes selects the retry client. Otherwise the builder keeps Android
        // Networking's default client.
        if (retryTimes > 0) {
            OkHttpClient retryClient = getRetryClient(retryTimes);
            if (retryClient != null) {
                request = builder.setOkHttpClient(retryClient).build();
            } else {
                request = builder.build();
            }
        } else {
            request = builder.build();
        }

        request.getAsOkHttpResponse(new DefaultOkHttpResponseListener(callback, request));
        return request;
    }


    /**
     * The files and string parameters become the multipart parts, and the default client sends
     * them. The json argument does not appear in the request.
     */
    public ANRequest postForm(String url, Map<String, String> params, final String json,
                              Map<String, File> fileParams, HttpCallback callback) {

        debug(url, "postForm ");
        ANRequest request = AndroidNetworking.upload(url)
                .addMultipartFile(fileParams)
                .addMultipartParameter(params).setPriority(PRIORITY)
                .setDeliverOnWorkThread(callback != null && callback.isObserveOnWorkThread())
                .build();

        request.getAsOkHttpResponse(new DefaultOkHttpResponseListener(callback, request));
        return request;
    }

    /***
     * 网络回调接口
     */
    public static class HttpCallback<T> {
        /**
         * HttpCallback works in one of two modes. With a ResultListener, every result goes to
         * AfOnResult. Otherwise parsed data goes to the ResponseCallback and errors go to the
         * ErrorCallback. By default, cancelled requests produce no callback.
         */
        private boolean mIsIgnoreCancelError = true;
        /**
         * Only the protected constructor can set this. The request helpers read it to choose
         * delivery on a worker thread.
         */
        private boolean mObserveOnWorkThread = false;

        /**
         * Success means different things in the two modes. A ResultListener gets code 0, an empty
         * message, the raw body and the tag. A ResponseCallback gets mResponseData, which
         * onParseResponse must have set first.
         */
        public void onSuccess(String data) {
            try {
                if (mListener != null) {
                    mListener.AfOnResult(mRequestType, 0, "", data, mRequestData);
                } else {
                    if (mResponseCallback != null) {
                        if (mResponseData != null) {
                            mResponseCallback.onResult(mResponseData);
                        } else {
                            // A null parse result becomes error -100 with the raw body in the
                            // message. Typed subclasses return null when the envelope cannot be
                            // parsed.
                            onError(-100, "Failed to parse response " + data);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions thrown by the caller's callbacks are logged with the body, reported
                // and swallowed, so they never reach the network layer.
                LogUtils.infoWithTag(HttpUtils.TAG, "response " + data);
                LogUtils.reportThrowable(e);
            }
        }

        /**
         * In listener mode the error goes to AfOnResult with null data and the original tag.
         * Otherwise it goes to the ErrorCallback, if one was set.
         */
        public void onError(int code, String msg) {
            if (mListener != null) {
                mListener.AfOnResult(mRequestType, code, msg, null, mRequestData);
            } else {
                if (mErrorCallback != null) {
                    mErrorCallback.onError(code, msg);
                }
            }
        }

        /**
         * Stores the parsed result for the following onSuccess. One instance holds one result at a
         * time, so each request needs its own callback.
         */
        protected void onParseResponse(String body) {
            mResponseData = parseResponse(body);
        }

        /**
         * The base version logs a warning and returns null. A plain HttpCallback in
         * ResponseCallback mode therefore always ends in error -100.
         */
        protected T parseResponse(String body) {
            LogUtils.warnWithTag(HttpUtils.TAG, "must implement parseResponse");
            return null;
        }

        /**
         * Neither mode is set up, so onSuccess and onError do nothing unless a subclass overrides
         * them.
         */
        public HttpCallback() {
            mListener = null;

            mResponseCallback = null;
            mErrorCallback = null;
            mRequestData = null;
            mResponseData = null;
        }

        /**
         * Uses no tag, so AfOnResult receives null as its last argument.
         */
        public HttpCallback(ResultListener listener, int type) {
            this(listener, type, null);
        }

        /**
         * type and tag are handed back unchanged in every AfOnResult call, so the caller can match
         * results to requests.
         */
        public HttpCallback(ResultListener listener, int type, Object tag) {
            mListener = listener;
            mResponseCallback = null;
            mErrorCallback = null;
            mRequestData = null;
            mResponseData = null;

            mRequestType = type;
            mRequestData = tag;
        }

        /**
         * Typed mode. Both callbacks may be null, and then the matching outcome is silently
         * dropped.
         */
        public HttpCallback(ResponseCallback<T> responseCallback, ErrorCallback errorCallback) {
            mListener = null;

            mRequestData = null;
            mResponseData = null;
            mResponseCallback = responseCallback;
            mErrorCallback = errorCallback;
        }

        /**
         * Only subclasses can ask for delivery on a worker thread, and only through this
         * constructor.
         */
        protected HttpCallback(boolean observeOnWorkThread) {
            mListener = null;
            mResponseCallback = null;
            mErrorCallback = null;
            mRequestData = null;
            mResponseData = null;

            mObserveOnWorkThread = observeOnWorkThread;
        }

        /**
         * Does nothing by default. MyANRequest calls it during video uploads.
         */
        public void onProgress(int progress) {
        }

        /**
         * Returning true from either hook means the ErrorCallback (a ResponseErrorCallback) handled
         * the raw response, and normal dispatch stops.
         */
        public boolean onHookSuccess(Response response) {
            if (mErrorCallback instanceof ResponseErrorCallback && response != null) {
                return ((ResponseErrorCallback) mErrorCallback).handleResponse(response);
            }

            return false;
        }

        /**
         * Called with a null response when no response exists, and then returns false, so the
         * normal error path runs.
         */
        public boolean onHookError(Response response) {
            if (mErrorCallback instanceof ResponseErrorCallback && response != null) {
                return ((ResponseErrorCallback) mErrorCallback).handleResponse(response);
            }
            return false;
        }

        /**
         * With false, a cancelled request reaches onError with code -111 instead of being silently
         * dropped.
         */
        public void setIgnoreCancelError(boolean ignoreCancelError) {
            mIsIgnoreCancelError = ignoreCancelError;
        }

        boolean isIgnoreCancelError() {
            return mIsIgnoreCancelError;
        }

        boolean isObserveOnWorkThread() {
            return mObserveOnWorkThread;
        }

        /**
         * Set only by the constructors. onParseResponse writes mResponseData once per response.
         */
        private ResultListener mListener;
        private ResponseCallback<T> mResponseCallback;
        private int mRequestType;
        private ErrorCallback mErrorCallback;
        private Object mRequestData;
        private T mResponseData;

    }

    /**
     * Parses the body as a ListDataResponse of element type mType and returns its data list, or
     * null when parsing fails.
     */
    public static class ListDataCallback<T> extends HttpCallback<List<T>> {
        private Type mType;

        public ListDataCallback(Type cls, ResponseCallback<List<T>> responseCallback, ErrorCallback errorCallback) {
            super(responseCallback, errorCallback);
            mType = cls;
        }

        /**
         * A null return leads HttpCallback.onSuccess to report -100.
         */
        @Override
        public List<T> parseResponse(String body) {
            ListDataResponse<T> baseResponse = ListDataResponse.fromJson(body, mType);
            return (baseResponse != null) ? baseResponse.getData() : null;
        }
    }


    /**
     * Parses the body as a SimpleResponse of type mType and returns its data field.
     */
    public static class DataCallback<T> extends HttpCallback<T> {
        public DataCallback(Type cls, ResponseCallback<T> responseCallback, ErrorCallback errorCallback) {
            // Cancelled requests are ignored unless the four-argument constructor is passed false.
            this(cls, responseCallback, errorCallback, true);
        }

        public DataCallback(Type cls, ResponseCallback<T> responseCallback, ErrorCallback errorCallback,
                            boolean ignoreCancelError) {
            super(responseCallback, errorCallback);
            setIgnoreCancelError(ignoreCancelError);
            mType = cls;
        }

        /**
         * Returns null when the envelope cannot be parsed. The caller then gets error -100 instead
         * of onResult.
         */
        @Override
        public T parseResponse(String body) {
            SimpleResponse<T> baseResponse = SimpleResponse.fromJson(body, mType);
            return (baseResponse != null) ? baseResponse.getData() : null;
        }

        private Type mType;
    }

    /**
     * Hands the caller the whole parsed envelope instead of its data field.
     */
    public static class BaseResponseCallback extends HttpCallback<BaseResponse> {
        public BaseResponseCallback(ResponseCallback<BaseResponse> responseCallback, ErrorCallback errorCallback) {
            super(responseCallback, errorCallback);
        }

        public BaseResponseCallback(ResponseCallback<BaseResponse> responseCallback, ErrorCallback errorCallback,
                                    boolean ignoreCancelError) {
            super(responseCallback, errorCallback);
            setIgnoreCancelError(ignoreCancelError);
        }

        @Override
        public BaseResponse parseResponse(String body) {
            return BaseResponse.fromJson(body);
        }
    }

    /**
     * Passes the raw body through as the parsed value. An empty string is not null, so it still
     * reaches onResult.
     */
    public static class StringCallback extends HttpCallback<String> {
        public StringCallback(ResponseCallback<String> responseCallback, ErrorCallback errorCallback) {
            super(responseCallback, errorCallback);
        }

        public StringCallback(ResponseCallback<String> responseCallback, ErrorCallback errorCallback,
                              boolean ignoreCancelError) {
            super(responseCallback, errorCallback);
            setIgnoreCancelError(ignoreCancelError);
        }

        @Override
        public String parseResponse(String body) {
            return body;
        }
    }


    /**
     * Bridges an Android Networking response to an HttpCallback. onSuccess reads mBody and
     * mBaseResp, which onParseResponse sets, so this listener needs onParseResponse to run before
     * onResponse. One instance serves one request, including its single resend.
     */
    public class DefaultOkHttpResponseListener implements OkHttpResponseListener {
        private HttpCallback callback;
        private String mBody;
        private boolean mBodyError;
        private long mStartTime;
        private ANRequest mANRequest;
        /**
         * URLs that have already been resent once after a connect failure. The set is per
         * listener, and the entry is removed after a response is parsed or delivered.
         */
        private Set<String> mRetrySet = new CopyOnWriteArraySet<>();

        /**
         * Timing starts at construction, which comes just before getAsOkHttpResponse in the
         * helpers above.
         */
        public DefaultOkHttpResponseListener(HttpCallback callback, ANRequest anRequest) {
            this.callback = callback;
            this.mANRequest = anRequest;
            mStartTime = System.currentTimeMillis();
        }

        /**
         * Without a request, a connect failure cannot be resent and goes straight to the error
         * path.
         */
        public DefaultOkHttpResponseListener(HttpCallback callback) {
            this.callback = callback;
            mStartTime = System.currentTimeMillis();
        }

        @Override
        public void onError(ANError error) {
            // "ailed to connect" matches both "Failed to connect" and "failed to connect".
            String msg = error.getMessage();
            if (msg != null) {
                // A connect failure is resent only when a request is attached and the device
                // reports a network with a zero timeout.
                if (mANRequest != null
                        && msg.contains("ailed to connect")) {
                    //重试
                    if (NetworkUtils2.isNetworkAvailableWithTimeout(BaseApp.getInstance(), 0)) {
                        String host = getHost(mANRequest.getUrl());
                        // Marks the host as failed in IpManager before the resend.
                        IpManager.Companion.getInstance().markDomainFailed(host);

                        // Each URL is resent once. The second connect failure for the same URL
                        // falls through to normal error handling.
                        if (!mRetrySet.contains(mANRequest.getUrl())) {
                            // Sends the same request again with this listener and then records the
                            // URL. The string-resource error below reaches the callback right
                            // away, so the caller may get onError and later also a result from the
                            // resend.
                            mANRequest.getAsOkHttpResponse(this);
                            mRetrySet.add(mANRequest.getUrl());
                            onError(BaseApp.getInstance().getString(R.string.base_network_unavailable), null);
                            return;
                        }

                    }

                }
            }

            // Taken before the cancel check, so the log line can name the cancelled request.
            Response response = error.getResponse();
            // For a cancelled request with no callback, or with one that ignores cancels, the
            // method returns silently.
            if ("requestCancelledError".equals(error.getErrorDetail())) {
                if (callback == null || callback.isIgnoreCancelError()) {
                    LogUtils.warnWithTag(TAG, "ignore cancel request error");
                    return;
                } else {
                    if (response != null && response.request() != null) {
                        msg = "cancel request: " + response.request().toString();
                    } else {
                        msg = "cancel request: ";
                    }
                    LogUtils.errorWithTag(TAG, msg);
                    // The error code is set to -111 and the detail cleared. msg is then read again
                    // from the error, so the "cancel request" text only goes to the log.
                    error.setErrorCode(-111);
                    error.setErrorDetail("");
                    msg = error.getMessage();
                }
            }
            // Every other failure, including a second connect failure, goes through the shared
            // mapping in the private onError.
            onError(msg, response);
        }

        /**
         * Reads and parses the body before delivery. If the hook claims the response, nothing is
         * read here, and mBody and mBaseResp keep their earlier values.
         */
        @Override
        public void onParseResponse(Response response) {
            if (callback != null && callback.onHookSuccess(response)) {
                return;
            }

            mBodyError = false;
            // checkResponse returns "" after it has already sent an error for a missing or
            // unreadable body.
            mBody = checkResponse(response);

            if (callback != null) {
                // The callback parses first, and then the envelope is parsed again separately so
                // onSuccess can check the server code.
                callback.onParseResponse(mBody);
            }

            // A null result here makes onSuccess skip the envelope checks and pass the body to
            // callback.onSuccess.
            mBaseResp = (BaseResponse) JsonUtils.fromJson(mBody, BaseResponse.class);
            if (mANRequest != null) {
                mRetrySet.remove(mANRequest.getUrl());
            }


        }

        @Override
        public void onResponse(Response response) {

            // Latency is recorded only when it is positive and at most 60,000 ms. A 250 ms call is
            // recorded, while a 61 s call or a clock that went backwards is not.
            if (mStartTime != 0) {
                long finishTime = System.currentTimeMillis();
                if (finishTime > mStartTime && finishTime <= mStartTime + (1000 * 60)) {
                    AppPreferences.getInstance().recordNetResponse(finishTime - mStartTime);
                }
            }

            // isSuccessful covers HTTP 200–299. A 2xx response is delivered unless reading the
            // body failed, and a failed read already reported its own error.
            if (response.isSuccessful()) {
                if (!mBodyError) {
                    onSuccess();
                }
            } else {
                // The reason phrase is passed as msg, so a non-empty phrase maps to -99 in the
                // private onError, not to the HTTP status code.
                String msg = response.message();
                onError(msg, response);
            }
            if (mANRequest != null) {
                mRetrySet.remove(mANRequest.getUrl());
            }

        }

        /**
         * Reads the whole body as a string. An OkHttp body can be read only once, so the result is
         * kept in mBody. It returns "" and reports an error when there is no body or the read
         * throws.
         */
        private String checkResponse(Response response) {
            if (response != null && response.body() != null) {

                String bodyStr = null;
                try {
                    bodyStr = response.body().string();
                    if (bodyStr == null) {
                        String msg = "response body empty";
                        onError(msg, response);
                        return "";
                    }
                } catch (IOException e) {
                    // Setting mBodyError makes onResponse skip onSuccess for this response.
                    mBodyError = true;
                    String msg = "io error when get response data";
                    onError(msg, response);
                    return "";
                }

                return bodyStr;
            } else {
                String msg = "empty response";
                onError(msg, response);
                return "";
            }
        }

        /**
         * Maps a failure message to an error code. "Failed to connect to", "Unable to resolve
         * host" and "No route to host" give -99 with the message and mark the network disabled. A
         * message starting with "com." gives -99 with the app's network-unavailable text and also
         * marks the network disabled.
         */
        private void onError(String msg, Response response) {
            HttpUtils.getInstance().debug(response, msg);

            // Without a callback the failure is only logged.
            if (callback == null) {
                return;
            }
            // When the callback's ResponseErrorCallback handles the raw response, no further error
            // is sent.
            if (callback.onHookError(response)) {
                return;
            }

            int errorCode = -99;
            if (!TextUtils.isEmpty(msg)) {
                // Any other non-empty message gives -99, or -101 when there is no response.
                if (msg.startsWith("Failed to connect to")
                        || msg.startsWith("Unable to resolve host")
                        || msg.startsWith("No route to host")) {
                    callback.onError(errorCode, msg);
                    NetworkUtils2.setNetworkEnabled(false);
                } else if (msg.startsWith("com.")) {
                    callback.onError(errorCode, VshowApplication.getInstance().getNetworkUnavailableText());
                    NetworkUtils2.setNetworkEnabled(false);
                } else {
                    if (response == null) {
                        errorCode = -101;
                    }
                    callback.onError(errorCode, msg);
                }
            } else if (response != null) {
                // The HTTP status code reaches the callback only when the message is empty, for
                // example over HTTP/2, where OkHttp leaves the reason phrase empty.
                callback.onError(response.code(), response.message());
            } else {
                callback.onError(errorCode, "");
            }
        }

        /**
         * Envelope parsed from mBody in onParseResponse, then read by onSuccess.
         */
        private BaseResponse mBaseResp;

        /**
         * Runs only for 2xx responses whose body was read. The envelope code can still turn the
         * result into an error.
         */
        private void onSuccess() {
            if (callback == null) {
                return;
            }

            // Envelope code 110003 clears the stored video upload list, logs out and shows a
            // toast. Any exception there is swallowed, and the code then goes through the check
            // below like any other.
            if (mBaseResp != null && mBaseResp.getCode() == 110003) {
                try {
                    AppPreferences.getInstance().clearVideoUploadList();
                    VshowApplication.getInstance().logout();
                    ToastUtils2.getInstance().showToast(VshowApplication.getInstance(), R.string.base_token_expired);
                } catch (Exception e) {
                }
            }

            // A parsed envelope that isBaseResponse.isSuccessful() rejects reaches the caller as
            // onError with the server's code and message, even though the HTTP status was 2xx.
            if (mBaseResp != null && !mBaseResp.isSuccessful()) {
                callback.onError(mBaseResp.getCode(), mBaseResp.getMsg());
                Log.e(TAG, mBaseResp.getCode() + mBaseResp.getMsg());
            } else {
                // Passes the raw body. HttpCallback.onSuccess then delivers either that string or
                // the data parsed earlier.
                callback.onSuccess(mBody);
            }
        }
    }

    /**
     * Blocking OkHttp call on the fixed executor, outside Android Networking. The request carries
     * the given tag, and the hooks run before normal dispatch. priority, needCache and
     * needFastClient do not appear in the body.
     */
    public void getPopular(final String url, HttpCallback callback, Priority priority, boolean needCache,
                           boolean needsRetry, Map<String, String> headers, boolean needFastClient, Object tag) {

        AppExecutors.getInstance().getFixedExecutor().execute(() -> {
            Request.Builder rb = new Request.Builder().get().url(url);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    rb.addHeader(entry.getKey(), entry.getValue());
                }
            }

            // The tag is attached to the OkHttp Request, so it can be read back from the request
            // later.
            Request request = rb.tag(tag).build();

            try {
                // needsRetry picks the retry client. Otherwise, or when that is null, the main
                // client is used.
                OkHttpClient retryClient = needsRetry ? getRetryClient(MAX_RETRY_TIMES) : null;
                OkHttpClient httpClient = retryClient != null ? retryClient : client;

                // Sends the call through the Firebase Performance wrapper, which runs execute and
                // records the request for monitoring.
                Response response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request));
                if (callback == null) {
                    Util.closeQuietly(response);
                    return;
                }

                // A failed status closes the response after the hook or error callback. When the
                // hook returns true, onError is not called.
                if (response == null || !response.isSuccessful()) {
                    if (callback.onHookError(response)) {
                        Util.closeQuietly(response);
                        return;
                    }
                    // A null response gives -99 with the network-unavailable text. Otherwise the
                    // callback gets the HTTP status and reason phrase.
                    callback.onError(response == null ? -99 : response.code(),
                            response == null ? VshowApplication.getInstance().getNetworkUnavailableText() : response.message());
                    Util.closeQuietly(response);
                    return;
                }

                // If the success hook claims the response, the method returns without closing it.
                if (callback.onHookSuccess(response)) {
                    return;
                }

                // onParseResponse is not called on this path, so a ResponseCallback-mode callback
                // sees whatever mResponseData already holds, while a listener-mode callback gets
                // the raw string.
                ResponseBody body = response.body();
                // body.string() reads and closes the body. A missing body is replaced with a fixed
                // JSON error envelope that goes to onSuccess.
                callback.onSuccess(body != null ? body.string() : "{\"code\":-99,\"msg\":\"Network unavailable\"}");

            } catch (Exception e) {
                // Any exception, including an IOException from execute or an exception thrown by
                // the callback, ends here.
                e.printStackTrace();

                if (callback != null) {
                    // The hook gets null and returns false in the base implementation, so -99 with
                    // the network-unavailable text is sent.
                    if (!callback.onHookError(null)) {
                        callback.onError(-99, VshowApplication.getInstance().getNetworkUnavailableText());
                    }
                }
            }
        });
    }

    /**
     * Uses Priority.MEDIUM directly, not PRIORITY.
     */
    public ANRequest uploadImage(String url, File file, final HttpCallback callback) {
        return uploadImage(url, file, callback, Priority.MEDIUM);
    }

    public ANRequest uploadImage(final String url, File file, final HttpCallback callback, Priority priority) {
        debug(url, file.getAbsolutePath());
        // A single multipart part named "file" goes through the upload client with its URL rewrite
        // and retry interceptors.
        ANRequest request = AndroidNetworking.upload(url).addMultipartFile("file", file).setPriority(priority)
                .setDeliverOnWorkThread(callback != null && callback.isObserveOnWorkThread()).setOkHttpClient(mUploadClient)
                .build();
        request.getAsOkHttpResponse(new DefaultOkHttpResponseListener(callback, request));
        return request;
    }

    /**
     * Same request as uploadImage, plus a byte-progress listener.
     */
    public ANRequest uploadPhoto(String url, File file, final HttpCallback callback, Priority priority, UploadProgressListener uploadProgressListener) {
        debug(url, file.getAbsolutePath());
        ANRequest request = AndroidNetworking.upload(url).addMultipartFile("file", file).setPriority(priority)
                .setDeliverOnWorkThread(callback != null && callback.isObserveOnWorkThread()).setOkHttpClient(mUploadClient)
                .build();
        // The progress listener is set after build and before dispatch, so it is in place before
        // any bytes are written.
        request.setUploadProgressListener(uploadProgressListener);
        request.getAsOkHttpResponse(new DefaultOkHttpResponseListener(callback, request));
        return request;
    }

    public ANRequest upload(String url, File videoFile, File pictureFile, File musicFile, HttpCallback callback) {
        // Both videoFile and pictureFile are dereferenced here, so a null for either throws before
        // any request is built.
        debug(url, videoFile.getAbsolutePath() + ";" + pictureFile.getAbsolutePath());

        // The builder carries only settings, and MyANRequest supplies the multipart body.
        ANRequest.MultiPartBuilder builder = AndroidNetworking.upload(url)
                .setDeliverOnWorkThread(callback != null && callback.isObserveOnWorkThread()).setPriority(PRIORITY)
                .setOkHttpClient(mUploadClient);

        // The request's listener also drives the callback's onProgress through the video part.
        ANRequest request = new MyANRequest(builder, videoFile, callback, pictureFile, musicFile);
        request.getAsOkHttpResponse(new DefaultOkHttpResponseListener(callback, request));
        return request;
    }

    /**
     * Sends one byte range of a file as a raw octet-stream body. The range headers are worked out
     * from the offset when the request is constructed.
     */
    static class UploadSegmentRequest extends ANRequest {
        private long mOffset;
        private long mContentLength;
        private File mFile;

        /**
         * offset must be below the file length. Otherwise the computed content length is zero or
         * negative.
         */
        public UploadSegmentRequest(PostRequestBuilder builder, String sessionId, File uploadFile, String uploadFileName, long offset) {
            super(builder);

            long fileLen = uploadFile.length();
            // rangeEnd is the inclusive last byte. Example: fileLen 1,200,000 at offset 524,288
            // gives min(1,048,576, 1,200,000) - 1 = 1,048,575. At offset 1,048,576 it gives
            // 1,199,999.
            long rangeEnd = Math.min(offset + SEGMENT_LEN, fileLen) - 1;
            if (rangeEnd == fileLen) {
                rangeEnd -= 1;
            }
            // Example: the last segment of a 1,200,000-byte file at offset 1,048,576 has length
            // 151,424, and earlier segments have the full 524,288.
            mContentLength = Math.min(SEGMENT_LEN, fileLen - offset);
            // Example: "bytes 524288-1048575/1200000".
            String contentRange = "bytes " + offset + '-' + rangeEnd + '/' + fileLen;

            // Session-ID links this segment to the upload session the caller passes in.
            builder.addHeaders("Session-ID", sessionId);
            builder.addHeaders("Content-Type", "application/octet-stream");
            builder.addHeaders("X-Content-Range", contentRange);
            builder.addHeaders("X-Transset-Content-End", String.valueOf(rangeEnd));
            builder.addHeaders("Content-Length", String.valueOf(mContentLength));
            builder.addHeaders("Content-Disposition", "attachment; filename=\"" + uploadFileName + '\"');
            mFile = uploadFile;
            mOffset = offset;
        }


        /**
         * Replaces the builder's body with the segment body.
         */
        @Override
        public RequestBody getRequestBody() {
            return createRequestBody(mFile, mOffset, mContentLength);
        }

        /**
         * Writes exactly len bytes of the file, starting at offset.
         */
        private RequestBody createRequestBody(final File file, final long offset, final long len) {
            return new RequestBody() {

                @Override
                public MediaType contentType() {
                    return STREAM;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    Source source = null;
                    try {
                        long remaining = len;
                        // The stream skips to the segment start before it is wrapped, so reads
                        // begin at offset.
                        InputStream fis = new FileInputStream(file);
                        fis.skip(offset);
                        source = Okio.source(fis);
                        Buffer buf = new Buffer();
                        // Each read asks for at most min(remaining, 2048) bytes, so it never goes
                        // past the segment end. Example: len 151,424 takes 73 full reads and then
                        // a final 1,920-byte read.
                        for (Long readCount;
                             (readCount = source.read(buf, Math.min(remaining, 2048))) != -1;
                             ) {
                            sink.write(buf, readCount);
                            remaining -= readCount;
                            // Stops at the segment end even though the file continues. End of file
                            // also ends the loop.
                            if (remaining == 0) break;
                        }
                        // Flushes after the last chunk so the whole segment is handed to the
                        // connection.
                        sink.flush();
                    } catch (Exception e) {
                        LogUtils.reportThrowable(e);
                        throw e;
                    } finally {
                        // Closing the Okio source also closes the FileInputStream it wraps. If
                        // opening the stream failed, there is nothing to close.
                        Util.closeQuietly(source);
                    }
                }

                @Override
                public long contentLength() {
                   return len;
                }

            };
        }
    }

    /**
     * The caller's listener receives the raw response, since no DefaultOkHttpResponseListener or
     * HttpCallback is involved. Segments use SPECIAL priority and are delivered on a worker
     * thread.
     */
    public ANRequest uploadFileSegment(String url, String sessionId, File uploadFile, String uploadFileName, int segment, OkHttpResponseListener listener) {
        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(url)
                .setDeliverOnWorkThread(true)
                .setPriority(Priority.SPECIAL)
                .setOkHttpClient(mUploadClient);
        // segment is widened to long before the multiply. Segment 5000 gives 2,621,440,000, which
        // would overflow an int.
        ANRequest request = new UploadSegmentRequest(builder, sessionId, uploadFile, uploadFileName, (long) segment * SEGMENT_LEN);
        request.getAsOkHttpResponse(listener);
        return request;
    }

    /**
     * An empty or null detection result chooses the overload that leaves out the
     * network_detection_result part.
     */
    public ANRequest uploadLog(String url, File file, String networkDetectionResult, HttpCallback callback, String fileKey) {
        if (TextUtils.isEmpty(networkDetectionResult)) {
            return uploadLog(url, file, callback, PRIORITY, fileKey);
        } else {
            return uploadLog(url, file, networkDetectionResult, callback, PRIORITY, fileKey);
        }
    }

    /**
     * Sends the file under fileKey plus a network_detection_result form field, through the upload
     * client.
     */
    public ANRequest uploadLog(String url, File file, String networkDetectionResult, final HttpCallback callback, Priority priority, String fileKey) {
        debug(url, file.getAbsolutePath());
        ANRequest request = AndroidNetworking.upload(url)
                .addMultipartFile(fileKey, file)
                .addMultipartParameter("network_detection_result", networkDetectionResult)
                .setPriority(priority)
                .setDeliverOnWorkThread(callback != null && callback.isObserveOnWorkThread()).setOkHttpClient(mUploadClient)
                .build();
        request.getAsOkHttpResponse(new DefaultOkHttpResponseListener(callback, request));
        return request;
    }

    /**
     * Sends only the file under the caller-chosen part name fileKey.
     */
    public ANRequest uploadLog(String url, File file, final HttpCallback callback, Priority priority, String fileKey) {
        debug(url, file.getAbsolutePath());
        ANRequest request = AndroidNetworking.upload(url)
                .addMultipartFile(fileKey, file)
                .setPriority(priority)
                .setDeliverOnWorkThread(callback != null && callback.isObserveOnWorkThread()).setOkHttpClient(mUploadClient)
                .build();
        request.getAsOkHttpResponse(new DefaultOkHttpResponseListener(callback, request));
        return request;
    }

    /**
     * Maps type 0–4 to the api, upload, upgrade, pic and video server fields of the app's
     * FreeHostName. Any other type, a null bean or an empty field gives "".
     */
    public String getFreeHost(int type) {
        FreeHostName bean = VshowApplication.freeHostName;

        // The field is checked through the local bean, but the returned value is read again from
        // VshowApplication.freeHostName.
        if (bean != null) {
            switch (type) {
                case 0:
                    return !TextUtils.isEmpty(bean.apiServer) ? VshowApplication.freeHostName.apiServer : "";

                case 1:
                    return !TextUtils.isEmpty(bean.uploadServer) ? VshowApplication.freeHostName.uploadServer : "";

                case 2:
                    return !TextUtils.isEmpty(bean.upgradeServer) ? VshowApplication.freeHostName.upgradeServer : "";

                case 3:
                    return !TextUtils.isEmpty(bean.picServer) ? VshowApplication.freeHostName.picServer : "";

                case 4:
                    return !TextUtils.isEmpty(bean.videoServer) ? VshowApplication.freeHostName.videoServer : "";
            }
        }


        return "";
    }

    /***
     * 不经过ip解析
     */
    public String getRightHost(String url, int type) {
        // Returns null only for an empty url. Every other failure path ends in "".
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // A configured free host for this type wins over anything in the URL.
        String host = getFreeHost(type);
        if (!TextUtils.isEmpty(host)) {
            return host;
        }

        // Uri parsing comes next. Any exception is swallowed and leaves host as the "" from
        // getFreeHost.
        try {
            host = Uri.parse(url).getHost();
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(host)) {
            return host;
        }

        // Last resort is the regex in getHost, which returns "" when nothing matches.
        host = getHost(url);
        return host;
    }

    /**
     * Resolves through the main client's Dns, which is DnsManager, so the result follows the app's
     * own DNS logic. The lookup runs on the calling thread.
     */
    public String getDnsIP(String domain) {
        List<InetAddress> addressList = null;
        String ip = null;
        try {
            // An UnknownHostException is printed and leaves the list null, so the method returns
            // null.
            addressList = client.dns().lookup(domain);

        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        if (addressList != null) {
            for (InetAddress address : addressList) {
                if (address != null) {
                    ip = address.getHostAddress();
                    break;
                }
            }
        }

        // Null when resolution failed or the list held only nulls.
        return ip;
    }
}
