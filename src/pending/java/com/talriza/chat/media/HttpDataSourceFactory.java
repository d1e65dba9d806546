package com.talriza.chat.media;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.a0_2;

import okhttp3.CacheControl;
import okhttp3.Call;

/**
 * Factory for {@link OkHttpDataSource} instances.
 */
public final class HttpDataSourceFactory extends HttpDataSource.a_2 {

    private final Call.Factory callFactory;
    private final String userAgent;
    private final CacheControl cacheControl;
    private final a0_2 transferListener;

    public HttpDataSourceFactory(Call.Factory callFactory, String userAgent,
                                 a0_2 listener, CacheControl cacheControl) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.transferListener = listener;
        this.cacheControl = cacheControl;
    }

    /**
     * Each call builds a new data source with the shared call factory, user agent and cache
     * control. The transfer listener is attached only when one was given.
     */
    @Override
    protected OkHttpDataSource b(HttpDataSource.c_2 defaultRequestProperties) {
        OkHttpDataSource rst = new OkHttpDataSource(callFactory, userAgent,
                cacheControl, defaultRequestProperties);
        if (transferListener != null)
            rst.addTransferListener(transferListener);
        return rst;
    }
}
