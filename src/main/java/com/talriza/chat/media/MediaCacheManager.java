/*
 * Builds ExoPlayer data source factories for video playback and holds the state they share, as one
 * lazily created process-wide instance. createDataSourceFactory sends network or null URLs to
 * createHttpDataSourceFactory, which either wraps a per-id disk cache from getCache or returns a
 * plain OkHttp-backed HTTP factory; other URLs get a DefaultDataSourceFactory. The OkHttp client,
 * user agent, transfer listener, cache folder and per-id SimpleCache objects are each built on
 * first use and then reused. The disk cache limit comes from the auto-clean video rule, with a 10
 * MB fallback.
 */
package com.talriza.chat.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.aliyun.quview.R;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.PriorityTaskManager;
import com.google.android.exoplayer2.util.Util;
import com.netease.mam.agent.http.base.okhttp3.base.MamMuliEventListener;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.net.interceptor.ChangeUrlIntercept;
import com.talriza.chat.net.interceptor.TimeOutRemoteInterceptor;
import com.talriza.chat.data.trace.MultiEventListener;
import app.util2.FileUtils2;

import java.io.File;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class MediaCacheManager {
    /**
     * volatile makes the double-checked locking in getInstance work, so no thread sees a
     * half-built instance.
     */
    private static volatile MediaCacheManager instance;
    /**
     * Caches keyed by download id; getCache fills it lazily and nothing here removes entries, so
     * each id keeps its first SimpleCache for the life of the process.
     */
    private Map<Integer, Cache> cacheMap;
    /**
     * Resolved once by getCacheFolder and then kept, even if external storage later becomes
     * available or unavailable.
     */
    private File cacheDir;
    private DefaultBandwidthMeter downloadDatabase;
    private String appName;
    private TransferListener transferListener;
    private OkHttpClient httpClient;
    /**
     * Built with no directives and handed to every plain HTTP factory from
     * createHttpDataSourceFactory.
     */
    private final CacheControl cacheControl;
    private String downloadCondition;
    private final PriorityTaskManager priorityTaskManager = new PriorityTaskManager();

    /**
     * cacheControl is final, so it must be assigned here; the HTTP client is built first because
     * the plain HTTP factories depend on it.
     */
    private MediaCacheManager(){
        initHttpClient();
        cacheControl = new CacheControl.Builder()
                .build();
    }

    /**
     * Only callers that see null take the lock; the second null check stops two threads that both
     * passed the first check from each creating an instance.
     */
    public static MediaCacheManager getInstance(){
        if(instance == null){
            synchronized (MediaCacheManager.class){
                if (instance == null)
                    instance = new MediaCacheManager();
            }
        }
        return instance;
    }

    /**
     * Null URLs and any URL starting with "http" take the network path; anything else, such as a
     * file or content URI, goes to DefaultDataSourceFactory, which picks the source by URI scheme
     * and reports to the shared transfer listener.
     */
    public DataSource.Factory createDataSourceFactory(Context context, String url, int downloadId) {
        if (url == null || url.startsWith("http") || url.startsWith("https")) {
            return createHttpDataSourceFactory(context, downloadId);
        }

        return new DefaultDataSourceFactory(context, getAppCacheName(context), getTransferListener());
    }

    DataSource.Factory createHttpDataSourceFactory(Context context, int downloadId) {
        // A positive id selects a disk-backed cache for that id; zero or negative ids stream
        // straight through the OkHttp client, which was built with its own 30 MB response cache.
        if (downloadId > 0) {
            return createCacheDataSourceFactory(context, downloadId);

        } else {
            HttpDataSource.Factory baseFactory = new HttpDataSourceFactory(httpClient, getAppCacheName(context), getTransferListener(), cacheControl);

            // Asks the server not to compress the body, so byte offsets and lengths seen by the
            // player match the raw media file.
            baseFactory.getDefaultRequestProperties().set("Accept-Encoding", "identity");
            return baseFactory;
        }
    }

    /**
     * A null context falls back to the application instance, so callers without an activity still
     * get a factory.
     */
    private DataSource.Factory createCacheDataSourceFactory(Context context, int downloadId) {
        if (context == null) {
            context = VshowApplication.getInstance();
        }
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(context, getAppCacheName(context), null);
        // The upstream factory gets a null listener, so cached playback is not reported to the
        // shared transfer listener; flag 2 is CacheDataSource's FLAG_IGNORE_CACHE_ON_ERROR, so a
        // failed cache read falls back to the network.
        return new CacheDataSourceFactory(getCache(context, downloadId), factory, 2);
    }

    private File getCacheFolder(Context context) {
            if (cacheDir == null) {
                // getExternalCacheDir returns null when external storage is not available, in
                // which case the internal cache directory is used.
                cacheDir = context.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = context.getCacheDir();
                }
            }

        return cacheDir;
    }

    private TransferListener getTransferListener() {
        if (transferListener == null) {
            // Only onTransferEnd acts, and only for network transfers; the other callbacks just
            // log when the source has no URI.
            transferListener = new TransferListener() {
                @Override
                public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                    if (isNetwork) {
                        LogUtils.verboseWithTag("VsMediaDownloadManager", dataSpec.uri + " transfer end ");
                        MediaCacheManager.this.clearDownloadCondition(dataSpec.uri.toString());
                    }
                }

                @Override
                public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
                    Uri uri = source.getUri();
                    if (uri == null) {
                        LogUtils.infoWithTag("VsMediaDownloadManager", "uri is null");
                    }
                }

                @Override
                public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                    Uri uri = source.getUri();
                    if (uri == null) {
                        LogUtils.infoWithTag("VsMediaDownloadManager", "uri is null");
                    }
                }

                @Override
                public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                    Uri uri = source.getUri();
                    if (uri == null) {
                        LogUtils.infoWithTag("VsMediaDownloadManager", "uri is null");
                    }
                }
            };
        }
        return transferListener;
    }

    public void clearDownloadCondition(String url) {
        // Compares against the URI's string form; TextUtils.equals also treats two nulls as equal.
        if (TextUtils.equals(url, downloadCondition)) {
            downloadCondition = null;
            LogUtils.verboseWithTag("VsMediaDownloadManager", "clear download condition");
        }
    }

    DefaultBandwidthMeter getDatabaseProvider() {
        if (downloadDatabase == null) {
            // Built from the application context, not the caller's, so it does not hold on to an
            // activity.
            downloadDatabase = new DefaultBandwidthMeter.Builder(VshowApplication.getInstance()).build();
        }

        return downloadDatabase;
    }

    private String getCacheSuffix(int downloadId) {
        // Id 1 gets its own cache folder name; every other id, including zero and negatives, gets
        // the second name.
        if (downloadId == 1) {
            return ".mv_cache";

        } else {
            return ".exo_cache";
        }
    }

    private void initHttpClient() {
        // Bypasses any system proxy, runs the timeout and URL-rewrite interceptors on each
        // request, and keeps up to 31457280 bytes (30 × 1024 × 1024) of responses in the media
        // cache directory.
        httpClient = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .connectionPool(new ConnectionPool())
                .addInterceptor(new TimeOutRemoteInterceptor())
                .addInterceptor(new ChangeUrlIntercept(ChangeUrlIntercept.URL_TYPE_SOURCE_VIDEO))
                // 30 MB
                .cache(new okhttp3.Cache(new File(FileUtils2.getMediaCacheDir()), 31457280L))
                .eventListener(MamMuliEventListener.createMamEventListener(MultiEventListener.instance))
                .build();
    }

    public long getCacheSpace() {
        DefaultBandwidthMeter db = getDatabaseProvider();

        long bytes = db.getBitrateEstimate();
        long kBytes = bytes / 1024L;
        long MBytes =  kBytes/8;

        return MBytes;
    }

    public File getCacheFile(Context context, int downloadId) {
        // Same path that getCache uses for this id, so callers can find the folder on disk without
        // opening a cache.
        File cacheFolder = getCacheFolder(context);
        return new File(cacheFolder, getCacheSuffix(downloadId));
    }

    /**
     * 获取缓存大小上限
     */
    public long getMaxCacheSize() {
        // Read only when a SimpleCache is first created, so a later rule change does not resize
        // caches already held in cacheMap.
        Long maxSize = VsAutoCleanManager.Companion.getInstance().getVideoRule().getMaxSize();
        if (maxSize == null) {
            // 10 MB
            return 10485760L;
        }
        return maxSize;
    }

    /**
     * synchronized so concurrent callers for one id share a single SimpleCache; returns null when
     * the cache folder is missing, and since nothing is stored then, a later call tries again.
     */
    public synchronized Cache getCache(Context context, int downloadId) {
        if (cacheMap == null) {
            cacheMap = new HashMap<>();
        }

        Cache dataSourceFactory = null;
        if (cacheMap.containsKey(downloadId)) {
            dataSourceFactory = cacheMap.get(downloadId);
        }

        if (dataSourceFactory == null) {
            File cacheFolder = getCacheFolder(context);
            if (cacheFolder != null && cacheFolder.exists()) {
                File cache = new File(cacheFolder, getCacheSuffix(downloadId));
                // The evictor drops the least recently used cached spans once their total passes
                // getMaxCacheSize; the byte array is the key SimpleCache uses to encrypt stored
                // data.
                dataSourceFactory = new SimpleCache(cache, new LeastRecentlyUsedCacheEvictor(getMaxCacheSize()), "REPLACE_ME_16CHR".getBytes());

                cacheMap.put(downloadId, dataSourceFactory);
            }
        }

        return dataSourceFactory;
    }

    public String getAppCacheName(Context context) {
        if (appName == null)
            appName = Util.getUserAgent(context, context.getString(R.string.app_name));
        return appName;
    }

    public void release() {
        // Does nothing; cached instances stay open.
    }


    public PriorityTaskManager getPriorityTaskManager() {
        // Returns the single manager created with the instance, shared by every caller.
        return priorityTaskManager == null ? new PriorityTaskManager() : priorityTaskManager;
    }
}
