/*
 * Builds OkHttpDataSource instances for ExoPlayer's HTTP loading; every instance shares one OkHttp
 * call factory, user agent and cache-control setting.
 */
package com.talriza.chat.media;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.CacheControl;
import okhttp3.Call;

/**
 * Factory for {@link OkHttpDataSource} instances.
 */
public final class HttpDataSourceFactory extends HttpDataSource.BaseFactory {

    /**
     * These fields are shared by every data source this factory creates, so all of them send
     * requests through the same call factory.
     */
    private final Call.Factory callFactory;
    private final String userAgent;
    private final CacheControl cacheControl;
    private final TransferListener transferListener;

    public HttpDataSourceFactory(Call.Factory callFactory, String userAgent,
                                 TransferListener listener, CacheControl cacheControl) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.transferListener = listener;
        this.cacheControl = cacheControl;
    }

    /**
     * BaseFactory passes its default request properties in here. The transfer listener may be
     * null; when it is set, it is attached to each new source.
     */
    @Override
    protected OkHttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        OkHttpDataSource rst = new OkHttpDataSource(callFactory, userAgent,
                cacheControl, defaultRequestProperties);
        if (transferListener != null)
            rst.addTransferListener(transferListener);
        return rst;
    }
}
