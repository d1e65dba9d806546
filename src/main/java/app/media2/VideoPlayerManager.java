/*
 * Keeps one shared ExoPlayer and several numbered slots, each holding a TextureView, a cover
 * ImageView, event and video listeners, and a progressive media source that reads through a disk
 * cache. Callers fill slots with bindPlayer, then playAt moves the player to a slot and releases
 * the slot that was playing. When the player or the slot's data is not ready, pendingPlay makes
 * the next bindPlayer call playAt for the index it binds. prepareCover pauses and shows a snapshot
 * in the cover, and refreshSurface shows the video again and resumes after a delay. release tears
 * everything down and clears the singleton.
 */
package app.media2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.ContentMetadata;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.video.VideoListener;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.media.MediaCacheManager;


import java.util.LinkedList;

public class VideoPlayerManager {
    /**
     * LIFO stack of strings: pushHistory adds to the front and popHistory removes from the front.
     */
    private LinkedList<String> history;
    private static final Object lock = new Object();
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * manager.
     */
    private static volatile VideoPlayerManager instance;
    /**
     * Created once by the first bindPlayer call, with that call's context, and shared by every
     * slot.
     */
    private SimpleExoPlayer player;
    /**
     * Built on the first media source and reused, so every source reads through the same cache.
     */
    private DataSource.Factory upstreamFactory;
    /**
     * Despite its name this holds the extractor factory, which is built once with MP4 extractor
     * flag 1 and reused for every source.
     */
    private DefaultExtractorsFactory dataSourceFactory;
    /**
     * These per-slot maps are all keyed by the index given to bindPlayer.
     */
    private SparseArray<MediaSource> mediaSources = new SparseArray<>(3);
    private SparseArray<TextureView> textureViews = new SparseArray<>(3);
    private SparseArray<SurfaceView> surfaceViews = new SparseArray<>(3);
    private SparseArray<ImageView> imageViews = new SparseArray<>(3);
    private SparseArray<Player.EventListener> eventListeners = new SparseArray<>(3);
    private SparseArray<VideoListener> videoListeners = new SparseArray<>(3);
    private SimpleCache cache;
    /**
     * -1 means no slot is attached to the player.
     */
    private int currentIndex = -1;
    /**
     * Set when playAt could not start, so the next bindPlayer retries with the index it binds.
     */
    private boolean pendingPlay = false;

    private VideoPlayerManager() {
    }

    /**
     * After release sets instance to null, the next call builds a new manager.
     */
    public static VideoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new VideoPlayerManager();
                }
            }
        }
        return instance;
    }

    private void putMediaSource(int position, String mediaUrl, Context context) {
        // An empty URL stores no source, so a later playAt for this index sees a null source and
        // only sets pendingPlay.
        if (TextUtils.isEmpty(mediaUrl)) return;
        MediaSource mediaSource = createMediaSource(context, Uri.parse(mediaUrl));
        if (mediaSources == null) {
            mediaSources = new SparseArray<>(3);
        }
        if (mediaSources.indexOfKey(position) >= 0)
            mediaSources.delete(position);

        mediaSources.put(position, mediaSource);
    }

    private void putTextureView(int position, TextureView textureView) {
        if (textureViews == null) {
            textureViews = new SparseArray<>(3);
        }
        if (textureViews.indexOfKey(position) >= 0)
            textureViews.delete(position);

        textureViews.put(position, textureView);
    }

    private void putListener(int position, Player.EventListener listener) {
        if (eventListeners == null) {
            eventListeners = new SparseArray<>(3);
        }
        if (eventListeners.indexOfKey(position) >= 0)
            eventListeners.delete(position);

        eventListeners.put(position, listener);
    }

    /**
     * The load check interval is 256 * 1024 = 262,144 bytes, and the error policy is given a
     * minimum retry count of 15.
     */
    private MediaSource createMediaSource(Context context, Uri uri) {
        if (dataSourceFactory == null) {
            dataSourceFactory = new DefaultExtractorsFactory();
            dataSourceFactory.setMp4ExtractorFlags(1);
        }
        if (upstreamFactory == null) {
            upstreamFactory = createCacheDataSourceFactory(context);
        }

        return new ProgressiveMediaSource.Factory(upstreamFactory).setContinueLoadingCheckIntervalBytes(256 * 1024).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(15)).setExtractorsFactory(dataSourceFactory).createMediaSource(uri);
    }

    private void putVideoListener(int position, VideoListener listener) {
        if (videoListeners == null) {
            videoListeners = new SparseArray<>(3);
        }
        if (videoListeners.indexOfKey(position) >= 0)
            videoListeners.delete(position);

        videoListeners.put(position, listener);
    }

    /**
     * Pauses the player, records whether it was playing, and swaps the video for a snapshot in the
     * cover.
     */
    public void prepareCover() {
        toggleCover(true, 0);
    }

    /**
     * On the listed devices, prepares the current source again before the video is shown; then
     * shows the texture and hides the cover after 300 ms.
     */
    public void refreshSurface() {
        if (isProblematicDevice() && mediaSources != null) {
            MediaSource source = mediaSources.get(currentIndex);
            if (player != null && source != null) {
                player.prepare(source);
            }
        }
        toggleCover(false, 300);
    }

    private boolean wasPlaying;
    private Handler handler;

    /**
     * Each path acts only on the views of currentIndex, so nothing changes visually when no slot
     * is playing.
     */
    private void toggleCover(boolean displayCover, int delay) {
        if (displayCover) {
            // Cancels a pending cover hide so that it cannot show the video again, or resume it,
            // after this pause.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            // Read before pausing, because pauseIfPlaying clears playWhenReady.
            wasPlaying = player != null && player.getPlayWhenReady();
            pauseIfPlaying();
        }

        // The pause above still happens when the views are missing; only the swap is skipped.
        if (textureViews == null || imageViews == null) return;
        TextureView textureView = textureViews.get(currentIndex);
        ImageView imageView = imageViews.get(currentIndex);
        if (textureView == null || imageView == null) return;

        if (displayCover) {
            Bitmap bitmap = null;
            // A view that has not been laid out yet has no snapshot, so the cover keeps whatever
            // image it already had.
            if (textureView.getWidth() > 0 && textureView.getHeight() > 0) {
                DisplayMetrics displayMetrics = textureView
                        .getResources()
                        .getDisplayMetrics();
                // 更改 Bitmap 的宽度和高度
                Bitmap.Config config = Bitmap.Config.RGB_565; // 被创建的bitmap位图的配置参数
                // Half width and height in RGB_565 at 2 bytes per pixel: a 1080x1920 view gives a
                // 540x960 bitmap of 1,036,800 bytes.
                Bitmap original_bitmap = Bitmap.createBitmap(displayMetrics, textureView.getWidth() / 2, textureView.getHeight() / 2, config);

                // 返回 textureView 位图
                bitmap = textureView.getBitmap(original_bitmap);
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            imageView.setVisibility(View.VISIBLE);
            textureView.setVisibility(View.GONE);
        } else {
            textureView.setVisibility(View.VISIBLE);
            // new Handler() binds to the calling thread's Looper, so the first call that hides the
            // cover must come from a looper thread.
            if (handler == null) {
                handler = new Handler();
            }
            final ImageView finalImageView = imageView;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onCoverHidden(finalImageView);
                }
            }, delay);
        }
    }

    /**
     * Devices on which the current media source is prepared again when the surface is shown.
     */
    private boolean isProblematicDevice() {
        String model = Build.MODEL;
        // The first three models match by prefix and the last matches exactly.
        return model.startsWith("TECNO W5")
                || model.startsWith("TECNO-W5")
                || model.startsWith("Infinix HOT 4")
                || "itel S11 Plus".equals(model);
    }

    /**
     * Rebinding an index that is already bound releases it first, which stops it if it is playing
     * and clears pendingPlay. The player is built only once, and a pending play then starts the
     * index bound now, not necessarily the one requested earlier.
     */
    public void bindPlayer(int index, TextureView textureView, String videoUrl, Context context
            , Player.EventListener listener, VideoListener videoListener, ImageView imageView) {
        if (textureViews != null && textureViews.indexOfKey(index) >= 0) {
            removeIndex(index);
        }
        putTextureView(index, textureView);
        putListener(index, listener);
        putVideoListener(index, videoListener);
        putMediaSource(index, videoUrl, context);
        putImageView(index, imageView);
        if (player == null) {
            player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context))
                    .setTrackSelector(new DefaultTrackSelector(new AdaptiveTrackSelection.Factory()))
                    .setLoadControl(new DefaultLoadControl())
                    .setBandwidthMeter(new DefaultBandwidthMeter.Builder(context).build())
                    .build();
        }

        if (pendingPlay) {
            playAt(index);
        }
    }

    public void bindPlayerWithCover(int index, TextureView textureView, String videoUrl, Context context
            , Player.EventListener listener, ImageView imageView) {
        // Stores a null video listener, which still leaves a key in videoListeners for this index.
        bindPlayer(index, textureView, videoUrl, context, listener, null, imageView);
    }

    private void putImageView(int index, ImageView cover) {
        if (imageViews == null) {
            imageViews = new SparseArray<>(3);
        }
        if (imageViews.indexOfKey(index) >= 0)
            imageViews.delete(index);

        imageViews.put(index, cover);
    }


    //设置要播放的媒体
    public void playAt(int index) {
        // After release has nulled the maps, this does nothing and records no pending play.
        if (textureViews == null || eventListeners == null || mediaSources == null)
            return;

        if (player == null) {
            pendingPlay = true;
            return;
        }

        // Calling again with the playing index does nothing, even when playback is paused.
        if (currentIndex == index) {
            return;
        }

        if (currentIndex >= 0) {
            // Releasing deletes the previous slot's entries, so after playAt(0) then playAt(1),
            // slot 0 must be bound again before playAt(0) can play it.
            releaseIndex(currentIndex);
        }

        pendingPlay = false;
        MediaSource mediaSource = mediaSources.get(index);
        TextureView textureView = textureViews.get(index);
        Player.EventListener listener = eventListeners.get(index);
        // If any of the three is missing, currentIndex stays -1 and the next bindPlayer retries.
        if (textureView == null || mediaSource == null || listener == null) {
            pendingPlay = true;
            return;
        }
        currentIndex = index;
        player.setVideoTextureView(textureView);
        player.prepare(mediaSource);
        player.addListener(listener);
        if (videoListeners != null) {
            VideoListener videoListener = videoListeners.get(index);
            if (videoListener != null) {
                player.addVideoListener(videoListener);
            }
        }
        // Loops the current source without end.
        player.setRepeatMode(Player.REPEAT_MODE_ALL); // 循环播放
        player.setPlayWhenReady(true);

    }

    // 释放特定索引的资源
    public void releaseIndex(int index) {
        // Clears pendingPlay before the null checks, so even a call that returns early cancels a
        // pending play.
        pendingPlay = false;
        if (textureViews == null || eventListeners == null) return;
        TextureView textureView = textureViews.get(index);
        Player.EventListener listener = eventListeners.get(index);
        // Only slots with a key in videoListeners, even one mapped to null, clear the player's
        // surface here.
        if (videoListeners != null && videoListeners.indexOfKey(index) >= 0) {
            VideoListener videoListener = videoListeners.get(index);
            if (videoListener != null) {
                player.removeVideoListener(videoListener);
            }
            player.setVideoSurface(null);
        }
        if (textureView != null) {
            player.clearVideoTextureView(textureView);
        }
        if (listener != null) {
            player.removeListener(listener);
        }
        mediaSources.delete(index);
        textureViews.delete(index);
        eventListeners.delete(index);
        imageViews.delete(index);
        // Playback stops only when the released slot is the current one.
        if (currentIndex == index) {
            player.setPlayWhenReady(false);
            currentIndex = -1;
        }

    }

    // 清除所有资源
    public void releaseAll() {
        // The keys are copied before the loop because releaseIndex deletes entries while it
        // runs.
        int size = textureViews == null ? 0 : textureViews.size();
        int[] keys = new int[size];
        for (int i = 0; i < size; i++) {
            keys[i] = textureViews.keyAt(i);
        }
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                releaseIndex(keys[i]);
            }
        }
    }


    /**
     * The maps are set to null, so playAt and releaseIndex return early on this object until the
     * put methods called by bindPlayer recreate them.
     */
    public void release() {
        releaseAll();
        if (mediaSources != null) {
            mediaSources.clear();
            mediaSources = null;
        }
        if (textureViews != null) {
            textureViews.clear();
            textureViews = null;
        }
        if (eventListeners != null) {
            eventListeners.clear();
            eventListeners = null;
        }
        if (videoListeners != null) {
            videoListeners.clear();
            videoListeners = null;
        }
        if (imageViews != null) {
            imageViews.clear();
            imageViews = null;
        }
        // Dropping pending callbacks keeps a delayed onCoverHidden from touching the released
        // player.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (player != null) {
            try {
                // Any exception from releasing is ignored, and the reference is dropped in both
                // cases.
                player.release();
            } catch (Exception e) {

            }
            player = null;
        }
        // The next getInstance call then builds a new manager; callers still holding this object
        // keep a released one.
        if (instance != null) {
            instance = null;
        }
    }

    public void pauseIfPlaying() {
        if (player != null && player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
        }
    }

    public void resumePlayback() {
        if (player != null && !player.getPlayWhenReady()) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * A null context falls back to the application instance. cacheName() is passed as the user
     * agent, with no transfer listener.
     */
    private DataSource.Factory createCacheDataSourceFactory(Context context) {
        if (context == null) {
            context = VshowApplication.getInstance();
        }
        return createCacheDataSource(
                new DefaultDataSourceFactory(context, cacheName(), null),
                getCache(context)
        );
    }

    private CacheDataSourceFactory createCacheDataSource(DefaultDataSourceFactory
                                              defaultDataSourceFactory, Cache cache) {
        CacheDataSourceFactory cacheFactory
                = new CacheDataSourceFactory(cache, defaultDataSourceFactory
                , 2);
        return cacheFactory;
    }

    /**
     * Synchronized so that only one thread fetches the cache. A non-SimpleCache result leaves the
     * field null, so the next call fetches it again.
     */
    private synchronized Cache getCache(Context context) {
        if (cache == null) {
            Cache tempCache = MediaCacheManager.getInstance().getCache(context, 1);
            if (tempCache instanceof SimpleCache) {
                cache = (SimpleCache) tempCache;
            }
        }
        return cache;
    }

    private String cacheName() {
        return "lannetro_mv";
    }

    public long getCacheLength(String url) {
        if (cache == null) {
            getCache(VshowApplication.getInstance().getApplicationContext());
        }
        // getContentLength returns C.LENGTH_UNSET, which is -1, when no length is stored, so the
        // fallback is used.
        long length = ContentMetadata.getContentLength(cache.getContentMetadata(url));
        if (length > 0)
            return length;

        // The fallback when the stored content length is not positive is 2 * 1024 * 1024 + 256 * 1024 =
        // 2,359,296 bytes.
        return 1024 * 1024 * 2 + 256 * 1024;
    }

    public boolean isCached(String url) {
        boolean hasCache = true;
        if (cache == null) {
            getCache(VshowApplication.getInstance().getApplicationContext());
        }
        // With a content length of 1059, the range checked is 0 to 1000. A value of 59 or less means
        // not cached.
        long length = ContentMetadata.getContentLength(cache.getContentMetadata(url)) - 59;
        if (length <= 0) {
            hasCache = false;
        } else {
            // True only when the whole range, from byte 0 up to content length minus 59, is in the
            // cache.
            hasCache = cache.isCached(url, 0, length);
        }

        return hasCache;
    }

    public long getCachedBytes(String url) {
        if (cache == null) {
            getCache(VshowApplication.getInstance().getApplicationContext());
        }
        // An unknown length gives -1 - 59 = -60, so the method returns -1.
        long length = ContentMetadata.getContentLength(cache.getContentMetadata(url)) - 59;
        // Returns -1 when the content length is less than 59. Exactly 59 passes a length of 0.
        if (length < 0) {
            return -1;
        } else {
            return cache.getCachedBytes(url, 0, length);
        }
    }

    /**
     * Both branches end in resumePlayback, so playback resumes after the cover hides whatever
     * wasPlaying holds.
     */
    private void onCoverHidden(final ImageView imageView) {
        imageView.setVisibility(View.GONE);
        if (wasPlaying) {
            resumeIfWasPlaying();
        } else {
            resumePlayback();
        }
    }

    private void removeIndex(int index) {
        releaseIndex(index);
    }

    private void resumeIfWasPlaying() {
        resumePlayback();
    }

    public void pushHistory(String index) {
        if (history == null) {
            history = new LinkedList<>();
        }
        try {
            // push adds to the front of the list and ignores any exception.
            history.push(index);
        } catch (Exception e) {
        }
    }

    public void popHistory() {
        if (history != null) {
            try {
                // pop on an empty list throws NoSuchElementException, which is ignored here.
                history.pop();
            } catch (Exception e) {
            }
        }
    }

}
