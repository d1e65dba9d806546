/*
 * An ExoPlayer HTTP data source that serves media bytes from the preload cache. open asks
 * VideoPreloadManager for a file matching the DataSpec and opens a UriFileSource over it at the
 * spec's position and length. It then returns the bytes left according to VideoCacheManager's
 * stored length. read forwards to that stream and close closes it, and every IOException is
 * wrapped as an HttpDataSourceException of the matching type. Response headers are always empty.
 */
package com.talriza.chat.media;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import app.preload.UriFileSource;
import app.preload.VideoCacheManager;
import app.preload.VideoPreloadManager;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;

public class OkHttpDataSource extends BaseDataSource implements HttpDataSource {

    static {
        // The static block registers the module name with ExoPlayer once, when the class loads.
        ExoPlayerLibraryInfo.registerModule("goog.exo.okhttp");
    }

    private final RequestProperties requestProperties;

    private UriFileSource cacheStream;
    private volatile Uri uri;
    private DataSpec dataSpec;

    /**
     * Starts at 0 and is overwritten by each open, so the next open passes the previous result to
     * fetchFile.
     */
    private volatile long bytesRemaining = 0;

    public OkHttpDataSource(Call.Factory callFactory,
                            String userAgent,
                            CacheControl cacheControl,
                            RequestProperties defaultRequestProperties) {
        // Passes isNetwork true to BaseDataSource, which reports that flag to transfer listeners.
        super(/* isNetwork= */ true);
        this.requestProperties = new RequestProperties();
    }

    @Override
    public void close() throws HttpDataSourceException {
        try {
            if (cacheStream != null) {
                // The null check lets close run safely before any open, or after an open that
                // failed before the stream existed.
                cacheStream.close();
            }
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_CLOSE);
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws
            HttpDataSourceException {
        this.dataSpec = dataSpec;
        this.uri = dataSpec.uri;
        try {
            // bytesRemaining here still holds the value from the previous open, which is 0 on the
            // first call.
            File file = VideoPreloadManager.getInstance().fetchFile(dataSpec, bytesRemaining);
            cacheStream = new UriFileSource();
            cacheStream.open(dataSpec.uri, file, dataSpec.position, dataSpec.length);
            // The result is the stored length minus dataSpec.position. For example, 1000000 stored
            // and position 200000 leaves 800000.
            bytesRemaining = VideoCacheManager.getInstance()
                    .getStoredLength(dataSpec) - dataSpec.position;
            return bytesRemaining;
        } catch (IOException e) {
            throw new HttpDataSourceException(dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        try {
            // Returns the stream's count unchanged, including whatever it returns at the end of
            // input.
            int len = cacheStream.read(buffer, offset, readLength);
            return len;
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // No HTTP response is read, so there are no headers to report.
        return Collections.emptyMap();
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.set(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        requestProperties.remove(name);
    }

    @Override
    public void clearAllRequestProperties() {
        requestProperties.clear();
    }

    /**
     * The bytes come from the preload cache file, not from an HTTP response of this source, so the
     * code is unknown (-1).
     */
    @Override
    public int getResponseCode() {
        return -1;
    }
}
