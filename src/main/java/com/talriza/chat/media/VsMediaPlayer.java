/*
 * Wraps one ExoPlayer behind a dedicated HandlerThread, so binding a TextureView and listeners,
 * loading, pausing, resuming, stopping, unbinding and releasing all run in posted order on that
 * thread. Getters post a FutureTask and wait at most 100 ms, falling back to 0 or false. A caller
 * binds first with bindVideo or bindVideoDeferred and then loads a video; a load does nothing
 * while no player exists. An internal error listener polls the video cache once a second while
 * buffering, prepares the source again once the cached file is complete, and retries local source
 * errors after deleting the cache file. An optional PlaybackStatsListener tracks each load as a
 * stats session.
 */
package com.talriza.chat.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.video.VideoListener;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import app.base.page.PageViewConfig;
import app.preload.VideoPreloadManager;
import app.preload.VideoCacheFiles;
import app.preload.VideoCacheManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class VsMediaPlayer {
    private static final int MAX_RETRY_COUNT = 3;//最大重连次数
    private static final String TAG = "VsMediaPlayer";
    /**
     * Passed to MediaCacheManager.createDataSourceFactory on each load, so a change takes effect
     * from the next loadVideo.
     */
    public int cacheMode = 0;
    private SimpleExoPlayer player;
    private com.google.android.exoplayer2.source.MediaSource mediaSource;
    private final RenderersFactory renderersFactory;
    private final LoadControl loadControl;
    private final DefaultTrackSelector trackSelector;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile VsMediaPlayer instance;
    private static volatile VsMediaPlayer activityInstance;
    /**
     * True from a completed bind until unbind or stop; any further bind is ignored while it is
     * set.
     */
    private volatile boolean bound = false;
    /**
     * Set by pause and by a load without autoPlay. Resume acts only while it is true, and error
     * recovery is skipped while it is true.
     */
    private volatile boolean paused = false;
    private VideoInfoListener listener;
    /**
     * Held weakly so the player never keeps a view alive; pause and resume compare their target
     * view with it by identity.
     */
    private WeakReference<TextureView> textureView = null;
    private Player.EventListener eventListener = null;
    private VideoListener videoListener = null;
    private String cacheKey;
    private PlaybackStatsListener statsListener;
    /**
     * Set on a source error; recoverFromError prepares the source again only while this is true.
     */
    private boolean sourceError = false;
    private Handler progressHandler;
    /**
     * Number of scheduleProgress runs since the last stop or unbind; the cache is checked only
     * from the second run on.
     */
    private int progressTicks = 0;
    private volatile boolean released = false;
    /**
     * URL of the current load, read by the cache check and by the error listener.
     */
    private volatile String url;
    /**
     * Reset to 0 on each load and incremented by canRetry.
     */
    private int retryCount = 0;
    private String sourceTag;
    /**
     * Copied into each new stats listener when it is created at bind time.
     */
    private long startPosition = 0;
    /**
     * Every posted task runs on this thread in order, until destroy quits it.
     */
    private final HandlerThread playbackThread;
    private final Handler playbackHandler;

    public VsMediaPlayer(Context context) {
        // Only the application context is kept, so no activity is held by the renderers factory.
        Context appContext = context != null ? context.getApplicationContext() : context;
        trackSelector = new DefaultTrackSelector(new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory());
        loadControl = new PlayerLoadControl(MediaCacheManager.getInstance().getPriorityTaskManager());
        renderersFactory = new com.google.android.exoplayer2.DefaultRenderersFactory(appContext);
        playbackThread = new HandlerThread(TAG);
        // getLooper waits until the started thread has its looper, so the handler is never built
        // on a null looper.
        playbackThread.start();
        Looper looper = playbackThread.getLooper();
        playbackHandler = new Handler(looper);
    }

    /**
     * Double-checked locking: once the instance exists, the unsynchronized read skips the lock.
     * The context is used only by the first call.
     */
    public static VsMediaPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (VsMediaPlayer.class) {
                if (instance == null) {
                    instance = new VsMediaPlayer(context);
                }
            }
        }

        return instance;
    }

    /**
     * Kept apart from getInstance(): this is a second player with its own thread. destroy() clears
     * only the field that holds the instance it is called on.
     */
    public static VsMediaPlayer getInstanceFromActivity(PlayVideoListActivity activity) {
        if (activityInstance == null) {
            synchronized (VsMediaPlayer.class) {
                if (activityInstance == null) {
                    activityInstance = new VsMediaPlayer(activity.getApplicationContext());
                }
            }
        }

        return activityInstance;
    }

    /**
     * Returns the activity player without creating it; the result is null before the first
     * getInstanceFromActivity and after destroy.
     */
    public static VsMediaPlayer peekActivityInstance() {
        return activityInstance;
    }

    /**
     * Prepares the current source again while keeping position and state (both flags false). It
     * does nothing until a bind and a load have set both fields.
     */
    private void prepareSourceInternal() {
        if (player == null || mediaSource == null) {
            return;
        }
        player.prepare(mediaSource, false, false);
    }

    /**
     * Polls once a second. Each run first removes any pending run. From the second run on, if the
     * cached file is complete, it prepares the source again and stops polling; otherwise it posts
     * itself again after 1000 ms. For example, run 0 always waits, and if run 1 finds the file
     * complete it calls prepareSource and posts nothing further.
     */
    private void scheduleProgress() {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressTask);
        }
        if (progressTicks > 0 && isCacheComplete()) {
            prepareSource();
        } else {
            if (progressHandler == null) {
                // new Handler() binds to the looper of the thread that makes this first call.
                progressHandler = new Handler();
            }
            progressHandler.postDelayed(progressTask, 1000);
        }
        progressTicks++;
    }

    /**
     * Post-increment: retryCount values 0, 1 and 2 pass, so after three retries every call returns
     * false until the next load resets the count.
     */
    private boolean canRetry() {
        return retryCount++ < MAX_RETRY_COUNT;
    }

    private void cancelProgress() {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressTask);
        }
    }

    /**
     * Prefix or exact match on the device model. If the model is unknown, the idle state decides.
     */
    private boolean isBlacklistedModel() {
        String modelNumber = VshowApplication.osInfo.getModelNumber();
        if (modelNumber == null) {
            //机型获取不到，则返回是否是空闲状态
            return queryIdle();
        } else {
            return modelNumber.startsWith("TECNO W5") ||
                    modelNumber.startsWith("TECNO-W5") ||
                    modelNumber.startsWith("Infinix HOT 4") ||
                    "itel S11 Plus".equals(modelNumber);
        }
    }

    /**
     * Complete means the stored length is known and positive and the readable cache file has
     * exactly that many bytes. An empty url or an unknown length gives false.
     */
    private boolean isCacheComplete() {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean cacheDone = false;
        File cacheFile = VideoCacheFiles.getCacheFileForUrl(url);
        VideoCacheManager proxy = VideoCacheManager.getInstance();
        long length = proxy.getStoredLengthForUrl(url);
        if (length > 0 && cacheFile.exists() && cacheFile.canRead() && cacheFile.length() == length) {
            cacheDone = true;
        }
        return cacheDone;
    }

    /**
     * A single shared Runnable, so removeCallbacks can cancel the pending poll by identity.
     */
    private final Runnable progressTask = () -> scheduleProgress();

    /**
     * Synchronized only around the post. The bind itself runs later on the playback thread, so it
     * comes before any load posted afterwards.
     */
    public synchronized void bindVideo(
            Context context,
            TextureView textureView,
            Player.EventListener listener,
            VideoListener videoListener,
            String sourceTag,
            List<String> urls,
            String cacheKey,
            boolean collectsStats
    ) {
        postToHandler(() ->
                bindVideoInternal(urls, cacheKey, sourceTag, context, textureView, listener, collectsStats, videoListener)
        );
    }

    /**
     * Always builds a fresh player, releasing any previous one, and attaches the view and
     * listeners. The error listener is added each time, and bound is set last.
     */
    private void bindVideoInternal(
            List<String> urls,
            String cacheKey,
            String sourceTag,
            Context context,
            TextureView textureView,
            Player.EventListener listener,
            boolean collectsStats,
            VideoListener videoListener
    ) {
        if (bound) {
            return;
        }

        // Hands the URL list to the preload manager; onPlayerError later checks whether the
        // current url is in this list.
        VideoPreloadManager.getInstance().setUrlList(urls);

        new StringBuilder().append(cacheKey).append(" ").append(System.identityHashCode(this))
                .append(" media player bind video ").append(sourceTag);

        if (player != null) {
            player.release();
        }
        player = new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setBandwidthMeter(MediaCacheManager.getInstance().getDatabaseProvider())
                .build();
        released = false;
        // Repeat mode 1 is Player.REPEAT_MODE_ONE, which holds until loadVideo applies the mode it
        // is given.
        player.setRepeatMode(1);

        player.setVideoTextureView(textureView);

        this.textureView = new WeakReference<>(textureView);

        if (listener != null) {
            player.addListener(listener);
            eventListener = listener;
        }

        // A new stats listener takes its position, tag and key from this player's fields. With
        // stats off, the field is cleared, so later setters forward nothing.
        if (collectsStats) {
            if (statsListener != null) {
                player.removeListener(statsListener);
            }
            statsListener = new PlaybackStatsListener();
            statsListener.setStartPosition(startPosition);
            statsListener.setSourceTag(this.sourceTag);
            statsListener.setCacheKey(this.cacheKey);
            player.addListener(statsListener);
        } else {
            statsListener = null;
        }

        player.addListener(errorListener);

        if (videoListener != null) {
            player.addVideoListener(videoListener);
            this.videoListener = videoListener;
        }

        bound = true;
        sourceError = false;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        if (statsListener != null) {
            statsListener.setCacheKey(cacheKey);
        }
    }

    public synchronized void bindVideoDeferred(
            Context context,
            TextureView textureView,
            Player.EventListener listener,
            VideoListener videoListener,
            String sourceTag,
            List<String> urls,
            String cacheKey,
            boolean collectsStats
    ) {
        postToHandler(() ->
                bindVideoDeferredInternal(urls, cacheKey, sourceTag, context, collectsStats, textureView, listener, videoListener)
        );
    }

    /**
     * Unlike bindVideoInternal, this keeps an existing player and its current source and only
     * swaps the view and listeners. bound and sourceError change only when a video listener is
     * supplied; with null, bound keeps its old value.
     */
    private void bindVideoDeferredInternal(
            List<String> urls,
            String cacheKey,
            String sourceTag,
            Context context,
            boolean collectsStats,
            TextureView textureView,
            Player.EventListener listener,
            VideoListener videoListener
    ) {
        if (bound) {
            return;
        }

        VideoPreloadManager.getInstance().setUrlList(urls);

        new StringBuilder().append(cacheKey).append(" ").append(System.identityHashCode(this))
                .append(" media player bind video ").append(sourceTag);

        // Reuses an existing player. errorListener is attached once, to a new or a reused one.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setBandwidthMeter(MediaCacheManager.getInstance().getDatabaseProvider())
                .build();
            released = false;
            player.setRepeatMode(1);
        }
        player.removeListener(errorListener);
        player.addListener(errorListener);

        if (collectsStats) {
            statsListener = new PlaybackStatsListener();
            statsListener.setStartPosition(startPosition);
            statsListener.setSourceTag(this.sourceTag);
            statsListener.setCacheKey(this.cacheKey);
            player.addListener(statsListener);
        }

        player.setVideoTextureView(textureView);

        this.textureView = new WeakReference<>(textureView);

        if (listener != null) {
            player.addListener(listener);
            eventListener = listener;
        }

        if (videoListener != null) {
            player.addVideoListener(videoListener);
            this.videoListener = videoListener;

            bound = true;
            sourceError = false;
        }
    }

    /**
     * Runs on the playback thread through getCurrentPosition. A zero duration yields 0, and the
     * millisecond position is cast to int.
     */
    private Integer queryPosition() throws Exception {
        if (player == null || player.getDuration() == 0) {
            return 0;
        }
        return (int) player.getCurrentPosition();
    }

    public void setSourceTag(String tag) {
        this.sourceTag = tag;
        if (statsListener != null) {
            statsListener.setSourceTag(tag);
        }
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
        if (statsListener != null) {
            statsListener.setStartPosition(startPosition);
        }
    }

    /**
     * C.TIME_UNSET means the duration is not known yet and maps to 0, so callers see 0 before the
     * source is prepared.
     */
    private Integer queryDuration() throws Exception {
        if (player == null) {
            return 0;
        }
        long duration = player.getDuration();
        return duration == C.TIME_UNSET ? 0 : (int) duration;
    }

    private Boolean queryPlayWhenReady() throws Exception {
        if (player == null) {
            return false;
        }
        return player.getPlayWhenReady();
    }

    private Integer queryBufferedPercent() throws Exception {
        // The share of the duration played so far, which the play-progress checks in
        // VideoDetailFragment read. The zero check avoids dividing by zero. The result is
        // truncated, e.g. 4500 of 9000 gives 50.
        if (player == null || player.getDuration() == 0) {
            return 0;
        }
        return (int) (player.getCurrentPosition() * 100.0 / player.getDuration());
    }

    /**
     * Compares with Player.STATE_ENDED (4); queryIdle and queryReady use STATE_IDLE (1) and
     * STATE_READY (3) the same way.
     */
    private Boolean queryEnded() throws Exception {
        if (player == null) {
            return false;
        }
        return player.getPlaybackState() == 4;
    }

    /**
     * Returns false with no player. Besides isIdle, isBlacklistedModel calls it directly on the
     * playback thread.
     */
    private Boolean queryIdle() {
        if (player == null) {
            return false;
        }
        return player.getPlaybackState() == 1;
    }

    private Boolean queryReady() throws Exception {
        if (player == null) {
            return false;
        }
        return player.getPlaybackState() == 3;
    }

    /**
     * Ends the stats session, detaches the view and listeners, then resets the player with
     * stop(true) so the source and position are dropped. The error listener stays attached and the
     * player is kept for reuse. Unlike unbind, the weak view reference is kept, so pause and
     * resume still match the old view.
     */
    private void stopPlayback() {
        bound = false;
        cancelProgress();
        progressTicks = 0;
        if (statsListener != null) {
            statsListener.endSession();
        }
        if (player == null) {
            return;
        }

        TextureView tv = textureView == null ? null : textureView.get();
        if (tv != null) {
            player.clearVideoTextureView(tv);
        }

        if (eventListener != null) {
            player.removeListener(eventListener);
            eventListener = null;
        }

        if (statsListener != null) {
            player.removeListener(statsListener);
        }

        if (videoListener != null) {
            player.removeVideoListener(videoListener);
            videoListener = null;
        }

        sourceError = false;

        // An IllegalStateException from stop is ignored; the flags above are already cleared by
        // then.
        try {
            player.stop(true);
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Only the currently bound view may pause the player, compared by identity. A stale view from
     * an older bind is ignored, as is a call with no player.
     */
    private void pauseViewInternal(TextureView target) {
        TextureView currentView = textureView != null ? textureView.get() : null;
        if (target != currentView) {
            new StringBuilder().append("can not pause player request ").append(System.identityHashCode(target))
                    .append(", myself is ").append(System.identityHashCode(currentView));
            return;
        }
        if (player != null) {
            player.setPlayWhenReady(false);
            paused = true;
        }
    }

    /**
     * Needs a bound player; with none, or with a null context or video, nothing changes. It points
     * url at the new video, resets retries, ends preloading, builds a progressive source over the
     * cache-aware data source factory, notifies the info listener, prepares the player, applies
     * the repeat mode and the stats session, then starts or holds playback.
     */
    private void loadVideoInternal(
            Context context,
            AfVideoInfo videoInfo,
            int repeatMode,
            PageViewConfig pageLogSource,
            boolean autoPlay,
            boolean muteAudio
    ) {
        if (context == null || videoInfo == null) {
            LogUtils.warn(TAG, "video info is null");
            return;
        }

        if (player == null) {
            return;
        }

        url = videoInfo.getUrl();
        retryCount = 0;

        final String sourceUrl = videoInfo.getUrl();
        final Long duration = videoInfo.duration;

        VideoPreloadManager.getInstance().finishPreload(false);

        com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory =
                MediaCacheManager.getInstance().createDataSourceFactory(context, sourceUrl, cacheMode);

        ExtractorsFactory extractorsFactory = new ExtractorsFactory();

        // After every 0x40000 bytes loaded, the source asks the load control whether to continue.
        // The error policy is given 50000 as its minimum loadable retry count.
        mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory)
                .setContinueLoadingCheckIntervalBytes(0x40000)
                .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(50000))
                .setExtractorsFactory(extractorsFactory)
                .createMediaSource(Uri.parse(sourceUrl));

        if (listener != null) {
            listener.onVideoInfo(videoInfo);
        }

        player.prepare(mediaSource);
        player.setRepeatMode(repeatMode);

        // startSession puts the stats listener in state 1, from which its buffering handling
        // counts the first load.
        if (statsListener != null) {
            statsListener.startSession(videoInfo, duration, pageLogSource);
        }

        player.setPlayWhenReady(autoPlay);

        // A load without autoPlay counts as paused, so resumeView can start it later.
        paused = !autoPlay;
        sourceError = false;

        if (player != null) {
            player.setVolume(muteAudio ? 0f : 1f);
        }
    }

    /**
     * Runs only after a source error, while bound and not paused. It prepares the last source
     * again, resetting position and state, starts playback, then clears the flag so a second call
     * does nothing.
     */
    private void recoverFromSourceErrorInternal() {
        if (!sourceError) {
            return;
        }
        if (!bound) {
            return;
        }
        if (paused) {
            return;
        }

        LogUtils.error(TAG, "recovery player from source error.");
        if (player != null && mediaSource != null) {
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        }
        sourceError = false;
    }

    /**
     * After this, loads are ignored until a bind builds a new player. The stats listener is
     * dropped without ending its session.
     */
    private void releasePlayerInternal() {
        if (player != null) {
            player.release();
            player = null;
        }
        released = true;
        if (statsListener != null) {
            statsListener = null;
        }
    }

    private void removeListenerInternal(Player.EventListener listener) {
        if (player != null)
            player.removeListener(listener);
    }

    /**
     * Uses the same identity check as pause and acts only while paused. On the listed device
     * models the source is prepared again before playing, unless forceRecreate is true.
     */
    private void resumeViewInternal(TextureView target, boolean forceRecreate) {
        TextureView currentView = textureView != null ? textureView.get() : null;
        if (target != currentView) {
            new StringBuilder().append("can not resume player ").append(System.identityHashCode(target));
            return;
        }

        if (player != null && paused) {
            // 某些问题机型需重新设置片源
            if (mediaSource != null && !forceRecreate && isBlacklistedModel()) {
                player.prepare(mediaSource);
            }
            player.setPlayWhenReady(true);
            paused = false;
            sourceError = false;
        }
    }

    /**
     * Closes the stats session, stops polling, detaches the view and every listener, including the
     * error listener, and resets the player. bound is cleared last, so a bind posted after this
     * can proceed.
     */
    private void unbindVideoInternal(Context context, boolean releaseImmediately) {
        if (!bound) {
            Log.e(TAG, "media player has unbind");
            return;
        }

        new StringBuilder().append("media player unbind ").append(System.identityHashCode(this));
        if (player == null) {
            return;
        }

        if (statsListener != null) {
            statsListener.closeSession();
        }

        cancelProgress();
        progressTicks = 0;
        if (player == null) {
            return;
        }

        TextureView tv = textureView == null ? null : textureView.get();
        if (tv != null) {
            player.clearVideoTextureView(tv);
            textureView = null;
        }

        if (eventListener != null) {
            player.removeListener(eventListener);
            eventListener = null;
        }

        if (statsListener != null) {
            player.removeListener(statsListener);
        }

        player.removeListener(errorListener);

        if (videoListener != null) {
            player.removeVideoListener(videoListener);
            videoListener = null;
        }

        if (player != null) {
            try {
                player.stop(true); // 只置空片源
            } catch (IllegalStateException e) {
                // 置空片源失败时重新创建player
                player = null;
                // If the reset throws, a new player is built and stopped in place of the old one,
                // so later binds and loads still find a player.
                player = new SimpleExoPlayer.Builder(context, renderersFactory)
                        .setTrackSelector(trackSelector)
                        .setLoadControl(loadControl)
                        .build();
                player.stop();
            }

            // releasePlayer only posts the release, so it runs after this method returns and after
            // bound is cleared.
            if (releaseImmediately) {
                releasePlayer();
            }
        }

        bound = false;
        sourceError = false;
    }

    public void pauseStats() {
        if (statsListener != null) {
            statsListener.pauseTracking();
        }
    }

    public void resumeStats() {
        if (statsListener != null) {
            statsListener.resumeTracking();
        }
    }

    public void setListener(VideoInfoListener l) {
        listener = l;
    }

    /**
     * Unbinds and then releases the player, both on the playback thread and in that order.
     */
    public void reset(Context context) {
        unbind(context, true);
    }

    /**
     * Acts only on a singleton instance and clears the field that holds it. After quitSafely(),
     * posts are dropped and the getters fall back to their defaults.
     */
    public void destroy(Context context) {
        // Pending tasks are dropped first. The unbind and release posted next are already due when
        // quitSafely runs, so they still execute before the thread ends. The release task checks
        // released so an already freed player is not released twice.
        if (instance == this || activityInstance == this) {
            playbackHandler.removeCallbacksAndMessages(null);
            unbind(context, true);
            postToHandler(() -> {
                if (player != null && !released) {
                    player.release();
                    player = null;
                }
            });
            playbackThread.quitSafely();
            if (instance == this) {
                instance = null;
            }
            if (activityInstance == this) {
                activityInstance = null;
            }
        }
    }

    /**
     * Sends the url, its loaded size, the error message and the error type. With no url, the
     * string "null" is sent for both the url and the size.
     */
    private void reportPlaybackError(ExoPlaybackException e, boolean isLocalError) {
        if (!TextUtils.isEmpty(url)) {
            StatisticsManager.reportVideoBuffer(200004, url,
                    "" + StatisticsManager.getLoadSize(url), e.getMessage(), e.type, isLocalError);
        } else {
            StatisticsManager.reportVideoBuffer(200004, "null",
                    "null", e.getMessage(), e.type, isLocalError);
        }
    }

    /**
     * Attached to every bound player. Besides errors, it drives the cache poll: polling runs only
     * while buffering with playWhenReady set and is cancelled on any other state.
     */
    private final Player.EventListener errorListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // 2: buffering
            if (playbackState != 2) {
                cancelProgress();
            } else {
                if (playWhenReady)
                    scheduleProgress();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            boolean isLocalError = !TextUtils.isEmpty(url)
                    && VideoPreloadManager.getInstance().isUrlInList(url);
            LogUtils.error(TAG, "player error " + error.type);
            // 0: TYPE_SOURCE
            if (error.type == 0) {
                // Local source errors are retried up to MAX_RETRY_COUNT times. The finally block
                // prepares the source again even if handling the cache file throws. Otherwise,
                // the error is reported with its local flag.
                if (isLocalError && canRetry()) {
                    try {
                        File cacheFile = VideoCacheFiles.getCacheFileForUrl(url);
                        if (cacheFile.exists()) {
                            com.blankj.utilcode.util.FileUtils.delete(cacheFile.getAbsolutePath());
                        }
                    } catch (Exception ignored) {
                    } finally {
                        prepareSource();
                    }
                } else {
                    reportPlaybackError(error, isLocalError);
                }
                // The flag is set even after a retry has been started, so recoverFromError can
                // still prepare the source again later.
                sourceError = true;
            } else {
                reportPlaybackError(error, isLocalError);
            }
        }
    };

    /**
     * Posts the prepare so it runs on the playback thread after the tasks already queued.
     */
    public void prepareSource() {
        postToHandler(this::prepareSourceInternal);
    }

    private void postToHandler(Runnable task) {
        playbackHandler.post(task);
    }

    /**
     * The caller waits on the returned task. Called on the playback thread itself, the task would
     * queue behind the caller and get would time out. After destroy the post is dropped and get
     * also times out, which yields the default value.
     */
    private <T> FutureTask<T> postForResult(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        playbackHandler.post(task);
        return task;
    }

    /**
     * Waits up to 100 ms. A timeout, interruption or failure yields 0, which callers cannot tell
     * apart from a real position of 0.
     */
    public int getCurrentPosition() {
        try {
            FutureTask<Integer> task = postForResult(this::queryPosition);
            return task.get(100, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getDuration() {
        try {
            FutureTask<Integer> task = postForResult(this::queryDuration);
            return task.get(100, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public synchronized void unbind(Context context, boolean releaseImmediately) {
        postToHandler(() -> unbindVideoInternal(context, releaseImmediately));
    }

    /**
     * Reports playWhenReady, so it stays true while buffering as long as playback was requested.
     */
    public boolean isPlaying() {
        try {
            FutureTask<Boolean> task = postForResult(this::queryPlayWhenReady);
            return task.get(100, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getBufferedPercent() {
        try {
            FutureTask<Integer> task = postForResult(this::queryBufferedPercent);
            return task.get(100, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public boolean isEnded() {
        try {
            FutureTask<Boolean> task = postForResult(this::queryEnded);
            return task.get(100, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isIdle() {
        try {
            FutureTask<Boolean> task = postForResult(this::queryIdle);
            return task.get(100, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isReady() {
        try {
            FutureTask<Boolean> task = postForResult(this::queryReady);
            return task.get(100, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the field directly, not through the playback thread; the result is null before the
     * first bind and after release.
     */
    public Player getPlayer() {
        return player;
    }

    public TextureView getTextureView() {
        return textureView == null ? null : textureView.get();
    }

    /**
     * True when nothing is bound or the given view is not the bound one, by identity. A cleared
     * weak reference counts as a change for any non-null view.
     */
    public boolean isViewChanged(TextureView newTv) {
        TextureView current = textureView == null ? null : textureView.get();
        return !bound || newTv != current;
    }

    public void pauseView(TextureView tv) {
        postToHandler(() -> pauseViewInternal(tv));
    }

    /**
     * Loads with sound on.
     */
    public void loadVideoSimple(
            Context context,
            AfVideoInfo videoInfo,
            int repeatMode,
            boolean autoPlay,
            PageViewConfig pageLogSource
    ) {
        loadVideo(context, videoInfo, repeatMode, autoPlay, pageLogSource, false);
    }

    public void loadVideo(
            Context context,
            AfVideoInfo videoInfo,
            int repeatMode,
            boolean autoPlay,
            PageViewConfig pageLogSource,
            boolean muteAudio
    ) {
        postToHandler(() -> loadVideoInternal(context, videoInfo, repeatMode, pageLogSource, autoPlay, muteAudio));
    }

    /**
     * A preview always autoplays with repeat mode 2, Player.REPEAT_MODE_ALL, and with sound on.
     */
    public void loadVideoForPreview(
            Context context,
            AfVideoInfo videoInfo,
            PageViewConfig pageLogSource
    ) {
        loadVideoSimple(
                context,
                videoInfo,
                2,
                true,
                pageLogSource
        );
    }

    public void recoverFromError() {
        postToHandler(this::recoverFromSourceErrorInternal);
    }

    public void releasePlayer() {
        postToHandler(this::releasePlayerInternal);
    }

    public void removeListener(Player.EventListener listener) {
        postToHandler(() -> removeListenerInternal(listener));
    }

    /** Replaces the player's video listener; null only drops the current one. */
    public void setVideoListener(VideoListener listener) {
        // Runs on the playback thread, so the swap is ordered with binds and unbinds.
        postToHandler(() -> {
            if (player != null && videoListener != null) {
                player.removeVideoListener(videoListener);
            }
            videoListener = listener;
            if (player != null && listener != null) {
                player.addVideoListener(listener);
            }
        });
    }

    public void resumeView(TextureView tv) {
        resumeForView(tv, false);
    }

    public void resumeForView(TextureView tv, boolean forceRecreate) {
        postToHandler(() -> resumeViewInternal(tv, forceRecreate));
    }

    /**
     * Unlike unbind, this keeps the error listener and the player; bound is cleared, so a later
     * bind is allowed.
     */
    public void stop() {
        postToHandler(this::stopPlayback);
    }

    /**
     * Offers only an MP4 and a fragmented MP4 extractor, so progressive sources built with it can
     * parse only those two formats.
     */
    public static class ExtractorsFactory implements com.google.android.exoplayer2.extractor.ExtractorsFactory {
        @Override
        public com.google.android.exoplayer2.extractor.Extractor[] createExtractors() {
            return new com.google.android.exoplayer2.extractor.Extractor[]{
                    new com.google.android.exoplayer2.extractor.mp4.Mp4Extractor(1),
                    new com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor()
            };
        }
    }
}
