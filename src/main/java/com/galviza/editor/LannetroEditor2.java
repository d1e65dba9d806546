/*
 * Previews an ordered list of clips as one edit timeline on top of ExoPlayer. Contiguous pieces of
 * the same file are merged, each piece is cut with a ClippingMediaSource, and the pieces are
 * concatenated into one source that a master player renders into a custom GL surface view; a
 * separate music player plays background audio, and a muted slave player feeds transition footage
 * to the view. Player work is posted to a HandlerThread created in init, whose 30 ms task samples
 * the player's window and position and maps them back to a clip index and a clip position. Filters
 * are stored on the Clip objects with clip-relative start times, and the clips plus background and
 * music settings are exported as JSON. init must run before the playback calls, which return -1
 * while no player handler exists, and the master player is built only after the view reports that
 * its surface was created.
 */
package com.galviza.editor;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.galviza.Clip;
import com.galviza.IEditor;
import com.galviza.IEditorListener;
import com.galviza.LannetroEditorConfig;
import com.galviza.filter.AnimationFilter;
import com.galviza.filter.ColorFilter;
import com.galviza.filter.EffectSDKVideoProcessor;
import com.galviza.filter.StickerFilter;
import com.galviza.filter.TransitionFilter;
import com.galviza.filter.VideoFilter;
import com.galviza.view.ViewListener;
import com.galviza.view.LannetroFilterGLSurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * lannetro player wrapper
 */
@Deprecated
public class LannetroEditor2 implements IEditor {
    final String TAG = LannetroEditor2.class.getName();

    /**
     * Returned unchanged by version().
     */
    private final String version = "0.1.0";
    /**
     * Looper of the player thread, handed to the GL view in init.
     */
    private Looper masterPlayerLooper;
    /**
     * Plays the concatenated clip timeline. It is built on the player thread once the surface
     * exists, and its calls are posted to masterPlayerHandler.
     */
    private SimpleExoPlayer masterPlayer;
    /**
     * Plays the transition source with volume 0 on its own thread, reached through
     * slavePlayerHandler, and renders into the view's second video input.
     */
    private SimpleExoPlayer slavePlayer;
    /**
     * Background music player, built lazily on the master player thread by startMusicPlayer.
     */
    private SimpleExoPlayer musicPlayer;
    /**
     * One window per merged clip, so the player's window index counts merged pieces and can differ
     * from the index into mClips.
     */
    private ConcatenatingMediaSource mCms;
    /**
     * Kept so that play, seek, setMediaSources and playErrorRetry can prepare the music again
     * after a stop; stopMusicPlayer clears it only when no music path is set.
     */
    private MediaSource musicMediaSource;
    /**
     * Duration in ms of each window of mCms, in window order; seek and mapWindowToClip walk it to
     * convert between timeline time and window offset.
     */
    private List<Long> mCmsDuration;
    private IEditorListener mEditorListener;
    /**
     * Position in the music file, in ms, that lines up with timeline time 0; it is added to seek
     * targets and used when the music is prepared.
     */
    private long musicStartTime;
    /**
     * Cached player speed; null means unknown. setSpeed clears it and getSpeed refills it from the
     * player thread.
     */
    private PlaybackParameters mPlaybackParameters;
    private Handler masterPlayerHandler;
    /**
     * Written on the player thread by _isPlaying and read by isPlaying on the caller's thread,
     * hence volatile.
     */
    private volatile boolean isPlaying;
    private Handler slavePlayerHandler;

    // Clips info
    private Clip[] mClips;
    /**
     * Sum of the raw durations of mClips, without speed applied.
     */
    private long mTotalTime;
    private Random mRandom;

    private Context mContext = null;
    private LannetroFilterGLSurfaceView mVGLSurfaceView;

    private String musicId;
    private float musicVolume;
    private float originVolume;
    private String musicPath;

    /**
     * Player window index and position in ms, sampled every 30 ms on the player thread; _seekTo
     * sets mPosition to -1 until the next sample replaces it.
     */
    private volatile int mWindowIndex;
    private volatile long mPosition;
    /**
     * Clip index into mClips and position in ms inside that clip, derived from the two sampled
     * values by mapWindowToClip.
     */
    private int mClipIndex;
    private long mClipPosition;
    /**
     * Repeating 30 ms timer that selectAnimationFilter schedules and stopAnimationFilter(filter,
     * isEnd) cancels and clears.
     */
    private Timer mTimer;

    /**
     * Drives transition progress every 30 ms. The task cancels the timer and clears this field
     * when the transition ends.
     */
    private Timer mTransitionTimer;

    /**
     * Background resource last accepted by setBackgroundBitmap; it is exported and also decides
     * whether an empty resource is accepted.
     */
    private String mBackgroundBitmap;

    /**
     * Color filter path last selected, written into the exported config.
     */
    private String colorBitmap;

    /**
     * Stored only for export.
     */
    private float mBackgroundRate;

    /**
     * Last background size applied to the view, written by exportToJsonFile.
     */
    private int mBackgroundWidth, mBackgroundHeight;

    /**
     * Blur state last applied to the view, exported with the config.
     */
    private boolean mEnableBlur;

    /**
     * Builds the timeline source at once, while players are created later in init. mergeClips
     * reads clips.get(0), so an empty array throws there.
     */
    public LannetroEditor2(Clip[] clips, Context context, IEditorListener listener) {
        mContext = context;
        mClips = clips;
        mEditorListener = listener;
        // Sized by the unmerged count. The merged list is never longer than the input, so every
        // merged index fits.
        MediaSource[] ms = new MediaSource[mClips.length];
        mCms = new ConcatenatingMediaSource(false);
        String userAgent = Util.getUserAgent(context, context.getPackageName());
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, userAgent);
        mCmsDuration = new ArrayList<>();
        // Merging first makes contiguous pieces of one file a single window and avoids a source
        // boundary between them.
        List<Clip> clipList = mergeClips(Arrays.asList(clips));
        for (int i = 0; i < clips.length; i++) {
            final StringBuilder msg = new StringBuilder();
            msg.append("source: ").append(clips[i].getSource()).append(" starttime: ").append(clips[i].getStartTime()).
                    append(" duration: ").append(clips[i].getDuration());
        }
        for (int i = 0; i < clipList.size(); i++) {
            final StringBuilder msg = new StringBuilder();
            msg.append("source: ").append(clipList.get(i).getSource()).append(" starttime: ").append(clipList.get(i).getStartTime()).
                    append(" duration: ").append(clipList.get(i).getDuration());
        }
        for (int i = 0; i < clipList.size(); i++) {
            try {
                // Clip sources are treated as local file paths.
                Uri uri = Uri.fromFile(new File(clipList.get(i).getSource()));
                // The integer sets the minimum number of retries for a failed load to 1.
                ms[i] = new ProgressiveMediaSource.Factory(dataSourceFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1)).createMediaSource(uri);
                // ClippingMediaSource takes microseconds while clips hold ms. For example, start
                // 2000 and duration 3000 become 2,000,000 to 5,000,000.
                ClippingMediaSource clippingSource = new ClippingMediaSource(ms[i], clipList.get(i).getStartTime() * 1000,
                        clipList.get(i).getStartTime() * 1000 + clipList.get(i).getDuration() * 1000);
                mCms.addMediaSource(clippingSource);
                mCmsDuration.add(clipList.get(i).getDuration());
            } catch (Exception e) {
                Log.e(TAG, "create ConcatenatingMediaSource exception:");
            }
        }
        // Total over the original clips, so merging does not change it.
        mTotalTime = getTotalTime();
        mRandom = new Random();
    }


    @Override
    public int init(GLSurfaceView view, boolean useMediaCodec, Looper looper) {
        startPlayerThread();
        EffectSDKVideoProcessor videoProcessor = new EffectSDKVideoProcessor(mContext);
        videoProcessor.setGLView(view);
        boolean isVGLSurfaceView = view instanceof LannetroFilterGLSurfaceView;
        if (!isVGLSurfaceView) {
            Log.e(TAG, "set LannetroFilterSurfaceView failed");
            return -1;
        }
        mVGLSurfaceView = (LannetroFilterGLSurfaceView) view;
        if (masterPlayerHandler == null) {
            Log.e(TAG, "masterPlayerHandler is null");
            return -1;
        }
        mVGLSurfaceView.setVideoProcess(videoProcessor);
        mVGLSurfaceView.setLooper(masterPlayerLooper);
        // The player is built only when the surface exists, because _createExoMediaPlayer attaches
        // its video component to this view.
        mVGLSurfaceView.setViewListener(new ViewListener() {
            @Override
            public void onSurfaceCreate() {
                createExoPlayer();
            }
        });
        return 0;
    }

    @Override
    public int autoReplay(boolean autoReplay) {
        return 0;
    }

    @Override
    public int enableBackgroundBlur(boolean enable) {
        return enableBackgroundBlur(enable, true);
    }

    @Override
    public int enableBackgroundBlur(boolean enable, boolean clearsfc) {
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setEnableBlur(enable, clearsfc);
            mEnableBlur = enable;
            mClips[mClipIndex].setBackgroundEnableBlur(enable);
        }

        return 0;
    }

    @Override
    public String exportToJson() {
        final LannetroEditorConfig config = new LannetroEditorConfig(musicPath, mBackgroundBitmap, colorBitmap,
                mEnableBlur, mBackgroundRate, mClips);
        return config.exportJson();
    }

    @Override
    public void exportToJsonFile(String filePath, LannetroEditorConfig exportConfig) throws IOException {
        LannetroEditorConfig config = new LannetroEditorConfig(musicPath, mBackgroundBitmap, colorBitmap,
                mEnableBlur, mBackgroundRate, mClips);
        config.setBgMusicStartTime(musicStartTime);
        config.setBgMusicId(musicId);
        config.setBgMusicVolume(musicVolume);
        config.setOriginVolume(originVolume);
        config.setBackgroundBitmap(mBackgroundBitmap);
        config.setEnableBlur(mEnableBlur);
        config.setBackgroundWidth(mBackgroundWidth);
        config.setBackgroundHeight(mBackgroundHeight);
        // The output size is taken from exportConfig only; without it the size is left as the
        // config's default.
        if (exportConfig != null) {
            config.setOutputWidth(exportConfig.getOutputWidth());
            config.setOutputHeight(exportConfig.getOutputHeight());
        }
        String jsonData = config.exportJson();
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            fos.write(jsonData.getBytes(Charset.forName("UTF-8")));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getCurrentPlayPosition() {
        return mClipPosition;
    }

    @Override
    public int getCurrentWindowIndex() {
        return mClipIndex;
    }

    /**
     * Played time up to the current point: earlier clips count as duration / speed, and the
     * position inside the current clip is scaled the same way. For example, clips of 4000 ms at
     * speed 2 and 3000 ms at speed 1, at clip 1 position 1500, give 2000 + 1500 = 3500. Any
     * exception, such as an index outside mClips, returns -1.
     */
    @Override
    public long getCurrentPlayTime() {
        if (mClips == null) {
            return -1;
        }
        // sum of the preceding clips' played lengths plus the position inside the current one
        long time = 0;
        try {
            for (int i = 0; i < mClipIndex; i++) {
                time = (long) (time + mClips[i].getDuration() / mClips[i].getPlaySpeed());
            }
            return time + (long) (mClipPosition / mClips[mClipIndex].getPlaySpeed());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public long getCurrentStreamPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public Clip[] getAllClips() {
        return mClips;
    }

    @Override
    public float getSpeed() {
        if (mPlaybackParameters == null && masterPlayerHandler != null) {
            CountDownLatch latch = new CountDownLatch(1);
            masterPlayerHandler.post(() -> {
                if (masterPlayer != null) {
                    mPlaybackParameters = masterPlayer.getPlaybackParameters();
                }
                latch.countDown();
            });

            try {
                // If the posted task has not finished within 30 ms, the method goes on. It then
                // returns 1.0f unless the cache was filled, and the late task still fills the
                // cache for the next call.
                latch.await(30, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG,"getSpeed interrupted",e);
            }
        }
        PlaybackParameters parameters = mPlaybackParameters;
        if (parameters != null) {
            return parameters.speed;
        }
        return 1.0f;
    }

    @Override
    public float getClipSpeed(int index) {
        if (index >= 0 && index <= mClips.length - 1) {
            if (mClips[index] != null) {
                return mClips[index].getPlaySpeed();
            }
        }
        return -1.0f;
    }

    @Override
    public int getRotation() {
        return 0;
    }

    @Override
    public GLSurfaceView getView() {
        return mVGLSurfaceView;
    }

    @Override
    public int play() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCms != null && masterPlayer != null) {
                        masterPlayer.prepare(mCms);
                        masterPlayer.setPlayWhenReady(true);
                        // The music is prepared again and moved to musicStartTime so that it lines
                        // up with timeline time 0 as the video restarts.
                        if (musicPlayer != null && musicMediaSource != null) {
                            musicPlayer.prepare(musicMediaSource);
                            if (musicStartTime > 0) {
                                musicPlayer.setSeekParameters(SeekParameters.EXACT);
                                musicPlayer.seekTo(musicStartTime);
                            }
                            musicPlayer.setPlayWhenReady(true);
                        }
                    }
                }
            });
            return 0;
        }
        return -1;
    }

    @Override
    public synchronized int pause() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _pausePlayer(true);
                    if (musicPlayer != null) {
                        _pauseMusicPlayer(true);
                    }
                }
            });
            return 0;
        }
        return -1;
    }

    @Override
    public int pauseMusicPlayer() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (musicPlayer != null) {
                        _pauseMusicPlayer(true);
                    }
                }
            });
            return 0;
        }
        return -1;
    }

    @Override
    public synchronized int resume() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _pausePlayer(false);
                    if (musicPlayer != null) {
                        _setMusicVolume(musicVolume);
                        _pauseMusicPlayer(false);
                    }
                }
            });
            return 0;
        }
        return -1;
    }

    @Override
    public int resumeMusicPlayer() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (musicPlayer != null) {
                        _pauseMusicPlayer(false);
                    }
                }
            });
            return 0;
        }
        return -1;
    }

    @Override
    public int stopMusicPlayer() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (musicPlayer != null) {
                        _stopMusicPlayer(true);
                        if (musicPath == null) {
                            musicMediaSource = null;
                        }
                    }
                }
            });
            return 0;
        }
        return -1;
    }

    @Override
    public synchronized int stop() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _stopPlayer(true);
                    if (musicPlayer != null) {
                        _stopMusicPlayer(true);
                    }
                }
            });
            return 0;
        }
        return -1;
    }

    @Override
    public int replay() {
        return 0;
    }

    @Override
    public int seek(long seekTime) {
        if (mCmsDuration == null) {
            return -1;
        }
        int index = 0;
        long tempPosition = 0;
        for (index = 0; index < mCmsDuration.size(); index++) {
            tempPosition += mCmsDuration.get(index);
            if (tempPosition >= seekTime) {
                break;
            }
        }
        // Past the end the loop leaves index equal to the size, so it is clamped to the last
        // window and off grows beyond that window. For 9000 with the durations above, off is 6000,
        // and _seekTo then clamps it to the player's duration. With no windows, index becomes -1
        // and get throws.
        if (index >= mCmsDuration.size()) {
            index = mCmsDuration.size() - 1;
        }
        long off = mCmsDuration.get(index) - (tempPosition - seekTime);
        final StringBuilder msg = new StringBuilder();
        msg.append("seek to : ").append(seekTime).append(" index: ").append(index).append(" offset:").append(off);
        // Copies that the posted Runnable can capture, since the loop variables are reassigned.
        int finalIndex = index;
        long finalOff = off;
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Music is positioned by the same timeline time, shifted by its start
                        // offset. It is moved only when the result is positive and within the
                        // music duration if that is known, and it is re-prepared first so that it
                        // can seek after a stop.
                        long musicSeekTime = seekTime + musicStartTime;
                        _seekTo(finalIndex, finalOff, SeekParameters.EXACT);
                        // A music target of 0 or less is skipped. When the duration is not yet
                        // known, TIME_UNSET lets the seek go ahead.
                        if (musicPlayer != null && musicSeekTime > 0 && (musicPlayer.getDuration() == C.TIME_UNSET || musicSeekTime <= musicPlayer.getDuration())) {
                            musicPlayer.setSeekParameters(SeekParameters.EXACT);
                            if (musicPlayer != null && musicMediaSource != null) {
                                musicPlayer.prepare(musicMediaSource);
                            }
                            musicPlayer.seekTo(musicSeekTime);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "seek parameters failed");
                        e.printStackTrace();
                    }
                }
            });
            return 0;
        }
        return -1;
    }

    @Override
    public int seek(long seekTime, int mode) {
        if (mCmsDuration == null) {
            return -1;
        }
        int index = 0;
        long tempPosition = 0;
        for (index = 0; index < mCmsDuration.size(); index++) {
            tempPosition += mCmsDuration.get(index);
            if (tempPosition >= seekTime) {
                break;
            }
        }
        if (index >= mCmsDuration.size()) {
            index = mCmsDuration.size() - 1;
        }
        long off = mCmsDuration.get(index) - (tempPosition - seekTime);
        final StringBuilder msg = new StringBuilder();
        msg.append("seek to : ").append(seekTime).append(" index: ").append(index).append(" offset:").append(off).append(" mode: ").append(mode);
        int finalIndex = index;
        long finalOff = off;
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mode == 0) {
                            _seekTo(finalIndex, finalOff, SeekParameters.EXACT);
                        } else {
                            _seekTo(finalIndex, finalOff, SeekParameters.NEXT_SYNC);
                        }
                        long musicSeekTime = seekTime + musicStartTime;
                        if (musicPlayer != null && musicSeekTime > 0 && (musicPlayer.getDuration() == C.TIME_UNSET || musicSeekTime <= musicPlayer.getDuration())) {
                            musicPlayer.setSeekParameters(SeekParameters.EXACT);
                            if (musicPlayer != null && musicMediaSource != null) {
                                musicPlayer.prepare(musicMediaSource);
                            }
                            musicPlayer.seekTo(musicSeekTime);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "seek parameters failed");
                        e.printStackTrace();
                    }
                }
            });
            return 0;
        }
        return -1;
    }

    @Override
    public int seekTo(int clipIndex, long time) {
        String seekInfo = String.format("seek to %d / %d", clipIndex, time);
        if (masterPlayerHandler != null) {
            int index = clipIndex;
            long position = time;
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _seekTo(index, position, SeekParameters.EXACT);
                }
            });
            return 0;
        }
        return -1;
    }

    @Override
    public int seekMusicPlayer(long seekTime) {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (musicPlayer != null && seekTime > 0 && seekTime <= musicPlayer.getDuration()) {
                            musicPlayer.setSeekParameters(SeekParameters.EXACT);
                            musicPlayer.seekTo(seekTime);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "seek Music Player parameters illegal");
                        e.printStackTrace();
                    }
                }
            });
            return 0;
        }
        return -1;
    }

    @Override
    public void setAudioSilence(boolean silence) {
    }

    @Override
    public int setSpeed(int clipIndex, float speed) {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _setSpeed(speed);
                    // The cache is cleared after the new speed is applied on the same thread, so
                    // the next getSpeed reads the new value.
                    mPlaybackParameters = null;
                }
            });
        }

        if (mClips != null && clipIndex >= 0 && clipIndex < mClips.length) {
            float oldSpeed = mClips[clipIndex].getPlaySpeed();
            List<VideoFilter> filters = mClips[clipIndex].getVideoFilters();
            for (VideoFilter filter : filters) {
                if (filter.getType() == 2) {
                    // A speed of zero or less leaves the filter times unchanged, which avoids
                    // dividing by zero.
                    if (oldSpeed > 0 && speed > 0) {
                        filter.setStartTime((long) (filter.getStartTime() * oldSpeed / speed));
                        filter.setDuration((long) (filter.getDuration() * oldSpeed / speed));
                    }
                }
            }
            mClips[clipIndex].setPlaySpeed(speed);
            return 0;
        }
        return -1;
    }

    @Override
    public void setSpeed(float speed) {
        int index = getCurrentWindowIndex();
        setSpeed(index, speed);
    }

    @Override
    public synchronized void setMediaSources(List<Clip> clips, boolean isSplit) {
        final StringBuilder msg = new StringBuilder();
        msg.append("setMediaSource isSplit: ").append(isSplit);

        if(isSplit){
            mClips = clips.toArray(new Clip[clips.size()]);
            return;
        }

        for (int i = 0; i < clips.size(); i++) {
            final StringBuilder tmp = new StringBuilder();
            tmp.append("source: ").append(clips.get(i).getSource()).append(" starttime: ").append(clips.get(i).getStartTime()).
                    append(" duration: ").append(clips.get(i).getDuration());
        }

        MediaSource[] ms = new MediaSource[clips.size()];
        mClips = clips.toArray(new Clip[clips.size()]);
        mCms = new ConcatenatingMediaSource(false);
        String userAgent = Util.getUserAgent(mContext, mContext.getPackageName());
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, userAgent);
        List<Clip> clipList = mergeClips(clips);
        for (int i = 0; i < clipList.size(); i++) {
            final StringBuilder tmp = new StringBuilder();
            tmp.append("source: ").append(clipList.get(i).getSource()).append(" starttime: ").append(clipList.get(i).getStartTime()).
                    append(" duration: ").append(clipList.get(i).getDuration());
        }
        // Unlike the constructor, an exception here stops the loop. mCms and mCmsDuration then
        // hold only the pieces built so far, and no prepare is posted.
        try {
            mCmsDuration = new ArrayList<>();
            for (int i = 0; i < clipList.size(); i++) {
                Uri uri = Uri.fromFile(new File(clipList.get(i).getSource()));
                ms[i] = new ProgressiveMediaSource.Factory(dataSourceFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1)).createMediaSource(uri);
                ClippingMediaSource clippingSource = new ClippingMediaSource(ms[i], clipList.get(i).getStartTime() * 1000,
                        clipList.get(i).getStartTime() * 1000 + clipList.get(i).getDuration() * 1000);
                mCmsDuration.add(clipList.get(i).getDuration());
                mCms.addMediaSource(clippingSource);
            }
            mTotalTime = getTotalTime();
            if (masterPlayerHandler != null) {
                masterPlayerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCms != null && masterPlayer != null) {
                            masterPlayer.prepare(mCms);
                            masterPlayer.setPlayWhenReady(false);
                            if (musicPlayer != null && musicMediaSource != null) {
                                musicPlayer.prepare(musicMediaSource);
                                if (musicStartTime > 0) {
                                    musicPlayer.setSeekParameters(SeekParameters.EXACT);
                                    musicPlayer.seekTo(musicStartTime);
                                }
                                musicPlayer.setPlayWhenReady(false);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "create ConcatenatingMediaSource exception:");
        }
    }

    @Override
    public void setBackgroundRate(float ratio) {
        this.mBackgroundRate = ratio;
    }

    @Override
    public int setSticker(StickerFilter stickerFilter, long offset, long duration) {
        if (stickerFilter.getType() == 7) {
            stickerFilter.setStickerPath(stickerFilter.getBitmap());
        } else {
            stickerFilter.setStickerPaths(stickerFilter.getBitmaps());
        }
        stickerFilter.setStickerPos(stickerFilter.getPositionX(), stickerFilter.getPositionY());
        stickerFilter.setStickerScale(stickerFilter.getScaleX(), stickerFilter.getScaleY());
        stickerFilter.setStickerRotate(stickerFilter.getRotation());
        return addVideoFilters(stickerFilter, offset, duration);
    }

    @Override
    @Deprecated
    public int setRotation(int clipIndex, float rotation) {
        if (mClips != null && clipIndex >= 0 && clipIndex <= mClips.length - 1) {
            mClips[clipIndex].setRotation(rotation);
            if (mVGLSurfaceView != null) {
                mVGLSurfaceView.setRotationAngle(rotation);
            }
            return 0;
        }
        return -1;
    }

    @Override
    @Deprecated
    public int setScale(float scale) {
        int index = getCurrentWindowIndex();
        if (mClips != null && index >= 0 && index <= mClips.length - 1) {
            mClips[index].setScale(scale);
            for (Clip clip : mClips) {
                clip.setScale(scale);
            }
            if (mVGLSurfaceView != null) {
                mVGLSurfaceView.setScaleFactor(scale);
            }
            return 0;
        }
        return -1;
    }

    @Override
    @Deprecated
    public int setTranslate(float x, float y) {
        return setTranslate(x, y, true);
    }

    @Override
    public int setTranslate(float x, float y, boolean render) {
        int index = getCurrentWindowIndex();
        if (mClips != null && index >= 0 && index <= mClips.length - 1) {
            for (Clip clip : mClips) {
                clip.setTranslateX(x);
                clip.setTranslateY(y);
            }
            if (mVGLSurfaceView != null) {
                mVGLSurfaceView.setTranslate(x, y, render);
            }
            return 0;
        }
        return -1;
    }

    @Override
    public int setVolume(float volume) {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _setVolume(volume);
                }
            });
        }
        int index = getCurrentWindowIndex();
        if (mClips != null && index >= 0 && index < mClips.length) {
            mClips[index].setVolume(volume);
        }
        originVolume = volume;
        return 0;
    }

    @Override
    public int setBGMVolume(float volume) {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _setMusicVolume(volume);
                }
            });
        }
        if (mClips != null) {
            musicVolume = volume;
            mClips[0].setMusicVol(volume);
        }
        return 0;
    }

    @Override
    public void updateAnimation() {

    }

    @Override
    public void setVideoScaleRatio(float x, float y) {
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setVideoScaleRatio(x,y);
        }
    }

    @Override
    public void setBGMusic(String musicPath, long startTime, String musicId) {
        this.musicPath = musicPath;
        musicStartTime = startTime;
        this.musicId = musicId;
        if (mClips != null) {
            mClips[0].setMusicSource(musicPath);
        }
    }

    @Override
    public int setBackgroundBitmap(String resource) {
        return setBackgroundBitmap(resource, false, true);
    }

    @Override
    public int setBackgroundBitmap(String resource, boolean useUserTemplate, boolean updateCmd) {
        // An empty resource is accepted only after a background has been set, which lets a caller
        // clear it; a first call with an empty resource returns -1. Without a view the method
        // returns 0 but records nothing.
        if ((this.mBackgroundBitmap != null)|| !TextUtils.isEmpty(resource)) {
            if (mVGLSurfaceView != null) {
                mVGLSurfaceView.setBackgroundBitmap(resource, useUserTemplate, updateCmd);
                mBackgroundBitmap = resource;
                mClips[mClipIndex].setBackgroundPic(resource);
            }
            return 0;
        }
        return -1;
    }

    @Override
    @Deprecated
    public int setBackgroundSize(int width, int height) {
        return setBackgroundSize(width, height, true);
    }

    @Override
    public int setBackgroundSize(int width, int height, boolean isFullScreen) {
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setBackgroudSize(width, height, isFullScreen);

            for (Clip clip : mClips) {
                clip.setBackgroundWidth(width);
                clip.setBackgroundHeight(height);
            }

            mBackgroundWidth = width;
            mBackgroundHeight = height;
        }
        return 0;
    }

    @Override
    public VideoFilter selectAnimationFilter(int animationType, boolean isLoop) {
        final StringBuilder msg = new StringBuilder();
        msg.append("onSelectAnimationFilter type: ").append(animationType).append(" isReplay: ").append(isLoop);
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setAnimation(animationType);
            if (mTimer == null) {
                mTimer = new Timer();
            }
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                }
            }, 0, 30);
        }
        if (!isLoop) {
            final VideoFilter animationFilter = new AnimationFilter();
            animationFilter.setStartTime(getCurrentPlayPosition());
            animationFilter.setIndex(UUID.randomUUID().toString());
            animationFilter.setAnimationType(animationType);
            int index = getCurrentWindowIndex();
            if (mClips != null && index >= 0 && index <= mClips.length - 1) {
                mClips[index].addVideoFilter(animationFilter);
                return animationFilter;
            }
        }
        return null;
    }

    @Override
    public VideoFilter selectAnimationFilter(int animationType) {
        final StringBuilder msg = new StringBuilder();
        msg.append("onSelectAnimationFilter type: ").append(animationType);
        final VideoFilter animationFilter = new AnimationFilter();
        animationFilter.setStartTime(getCurrentPlayPosition());
        animationFilter.setIndex(UUID.randomUUID().toString());
        animationFilter.setAnimationType(animationType);
        animationFilter.setAnimation(animationType);
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setAnimation(animationType);
            if (mTimer == null) {
                mTimer = new Timer();
            }
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                }
            }, 0, 30);
        }
        int index = getCurrentWindowIndex();
        if (mClips != null && index >= 0 && index <= mClips.length - 1) {
            mClips[index].addVideoFilter(animationFilter);
            return animationFilter;
        }
        return null;
    }

    @Deprecated
    public void stopAnimationFilter(VideoFilter animationFilter, boolean isEnd) {
        final StringBuilder msg = new StringBuilder();
        msg.append("onStopAnimationFilter, isReplay: ").append(isEnd);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (isEnd && mVGLSurfaceView != null) {
            mVGLSurfaceView.setAnimation(0);
            return;
        }

        int appendIndex = getCurrentWindowIndex();
        long appendDuration = getCurrentPlayPosition();
        int startIndex = 0;
        long startDuration = 0;
        if (mClips != null && appendIndex >= 0 && appendIndex <= mClips.length - 1) {
            VideoFilter foundFilter = null;
            for (int i = 0; i <= appendIndex; i++) {
                List<VideoFilter> filters = mClips[i].getVideoFilters();
                for (VideoFilter filter : filters) {
                    if (filter.getType() == 2 && filter.equals(animationFilter)) {
                        startIndex = i;
                        startDuration = filter.getStartTime();
                        mClips[i].removeVideoFilter(filter);
                        foundFilter = filter;
                        break;
                    }
                }
            }
            // Both ends become speed-scaled timeline times. For two 4000 ms clips at speed 1, with
            // the filter starting at 1000 in clip 0 and the current position at 500 in clip 1, the
            // span is 1000 to 4500. addVideoFilters then gives clip 0 start 1000 and duration
            // 3000, and clip 1 start 0 and duration 500.
            long offset = toPlayTime(startIndex, startDuration);
            long playTime = toPlayTime(appendIndex, appendDuration);
            if (foundFilter != null) {
                addVideoFilters(foundFilter, offset, playTime);
            }
            if (mVGLSurfaceView != null) {
                mVGLSurfaceView.setAnimation(0);
            }
        }
    }

    @Override
    public int stopAnimationFilter(VideoFilter videoFilter) {
        return 0;
    }

    @Override
    public void stopColorFilter(int clipIndex) {
    }

    @Override
    public void startMusicPlayer() {
        String userAgent = Util.getUserAgent(mContext, mContext.getPackageName());
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, userAgent);
        if (musicPath != null) {
            Uri musicUri = Uri.fromFile(new File(musicPath));
            MediaSource ms = new ProgressiveMediaSource.Factory(dataSourceFactory).
                    setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1)).
                    createMediaSource(musicUri);
            if (ms != null) {
                musicMediaSource = ms;
                if (masterPlayerHandler != null) {
                    masterPlayerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            _createMusicPlayer(ms, musicStartTime);
                        }
                    });

                }
            }
        }
    }

    @Override
    public void startMusicPlayer(long position) {
        String userAgent = Util.getUserAgent(mContext, mContext.getPackageName());
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, userAgent);
        if (musicPath != null) {
            Uri musicUri = Uri.fromFile(new File(musicPath));
            MediaSource ms = new ProgressiveMediaSource.Factory(dataSourceFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1)).createMediaSource(musicUri);
            if (ms != null) {
                musicMediaSource = ms;
                if (masterPlayerHandler != null) {
                    masterPlayerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            _createMusicPlayer(ms, position);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void removeFilter(int index, VideoFilter videoFilter) {
        if (mClips == null) {
            return;
        }
        for (Clip clip : mClips) {
            List<VideoFilter> videoFilters = clip.getVideoFilters();
            List<VideoFilter> animFilters = new ArrayList<>();
            for (VideoFilter filter : videoFilters) {
                if (filter.getType() == 2 && filter.equals(videoFilter)) {
                    animFilters.add(filter);
                }
            }
            if (animFilters.size() > 0) {
                for (VideoFilter filter : animFilters) {
                    stopAnimationFilter(filter, true);
                }
                videoFilters.removeAll(animFilters);
            }
        }
    }

    @Override
    public String version() {
        return version;
    }

    @Override
    public int addVideoFilterAtTime(VideoFilter videoFilter, long startTime, long endTime) {
        // get time position
        TimePosition pstart = new TimePosition(startTime);
        TimePosition pend = new TimePosition(endTime);
        int index1 = pstart.getIndex();
        long off1 = pstart.getOffset();
        int index2 = pend.getIndex();
        long off2 = pend.getOffset();

        // Ranges that end in an earlier clip than they start are rejected; within one clip, an end
        // before the start produces a negative duration.
        if (index2 < index1) {
            return -1;
        }

        return addVideoFilters(videoFilter, index1, off1, index2, off2);
    }

    @Override
    public int selectColorFilter(String colorFilterPath) {
        ColorFilter colorFilter = new ColorFilter();

        int index = getCurrentWindowIndex();
        if (mClips != null && index >= 0 && index <= mClips.length - 1) {
            colorFilter.setStartTime(0);
            colorFilter.setDuration(mClips[index].getDuration());
            colorFilter.setIndex(UUID.randomUUID().toString());
            colorFilter.setBitmapPath(colorFilterPath);
            colorFilter.setColorFilter(colorFilterPath);

            colorBitmap = colorFilterPath;

            if (mVGLSurfaceView != null) {
                mVGLSurfaceView.setColor(colorFilterPath);
            }
            return 0;
        }
        return -1;
    }

    /**
     * Raw durations without speed. An empty array gives 0.
     */
    private long getTotalTime() {
        long total = 0;
        for (Clip clip : mClips) {
            total += clip.getDuration();
        }
        return total;
    }

    @Deprecated
    public int selectTransitionFilter(int model, long duration, boolean endPrev) {
        int index = mClipIndex;
        final StringBuilder msg = new StringBuilder();
        msg.append("Transition: select model: ").append(model).append(" duration: ").append(duration).append(" clip index: ").append(mClipIndex)
                .append(" position: ").append(mClipPosition);
        final TransitionFilter transitionFilter = new TransitionFilter();
        transitionFilter.setStartTime(mClipPosition);
        transitionFilter.setDuration(duration);
        transitionFilter.setTransitionModel(model);
        transitionFilter.setIndex(UUID.randomUUID().toString());
        if (mClips != null && index >= 0 && index <= mClips.length - 1 && slavePlayerHandler != null && slavePlayer != null) {
            if (mVGLSurfaceView != null) {
                mVGLSurfaceView.setTransition(model);
            }
            slavePlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    slavePlayer.setPlayWhenReady(true);
                }
            });
            if (mTransitionTimer == null) {
                mTransitionTimer = new Timer();
            }
            mTransitionTimer.scheduleAtFixedRate(new TimerTask() {
                int count = 0;

                @Override
                public void run() {
                    // A duration under 30, or 0, makes the bound 0, so the first tick sends 1.0 at
                    // once and the division is never reached.
                    if (count < (duration / 30)) {
                        float progress = (count * 30) / (float) duration;
                        updateTransitionProgress(progress);
                        count++;
                    } else {
                        updateTransitionProgress(1f);
                        if (slavePlayerHandler != null) {
                            slavePlayerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    slavePlayer.stop(true);
                                }
                            });
                        }
                        // A Timer may be cancelled from its own task. The field is cleared because
                        // a cancelled Timer cannot schedule again, so the next selection creates a
                        // new one.
                        mTransitionTimer.cancel();
                        mTransitionTimer = null;
                    }
                }
            }, 0, 30);
            if (!endPrev) {
                mClips[index].addVideoFilter(transitionFilter);
            }
            return 0;
        }
        return -1;
    }

    private void onStopTransitionFilter() {
        // -1 clears the transition in the view once progress reaches 1.
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setTransition(-1);
        }
    }

    private int startTransitionPlayer(final MediaSource transitionMediaSource) {
        startSlavePlayerThread();
        if (slavePlayerHandler != null) {
            slavePlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _createSlaveExoPlayer(transitionMediaSource, 0, true);
                }
            });
            return 0;
        }
        return -1;
    }

    /**
     * The slave thread is created only the first time. The source is prepared paused, muted and
     * cued at startPos; selectTransitionFilter starts it later.
     */
    private int startTransitionPlayer(MediaSource transitionMediaSource, long startPos) {
        if (slavePlayerHandler == null) {
            startSlavePlayerThread();
        }
        slavePlayerHandler.post(new Runnable() {
            @Override
            public void run() {
                _createSlaveExoPlayer(transitionMediaSource, startPos, false);
            }
        });
        return 0;
    }

    @Override
    public void prepareTransition(Clip transition, long position) {
        final StringBuilder msg = new StringBuilder();
        msg.append("Transition: prepare, ").append(transition.getSource()).append(" offset: ").append(position);
        String userAgent = Util.getUserAgent(mContext, mContext.getPackageName());
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, userAgent);
        Uri uri = Uri.fromFile(new File(transition.getSource()));
        MediaSource transitionMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1)).createMediaSource(uri);
        startTransitionPlayer(transitionMediaSource, position);
    }

    @Override
    public void checkMaxPlayDuration(long totalMaxDuration) {

    }
    /**
     * Called from the view's surface callback and moves player creation onto the player thread.
     */
    private void createExoPlayer() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _createExoMediaPlayer(mCms);
                }
            });
        }
    }

    /**
     * The player is built before the view check, so a missing view leaves a player with no
     * listener and no source. Otherwise its video goes to the view, errors and state changes go to
     * MediaEventListener, it is prepared paused, and onPlayPrepared fires right after the prepare
     * call rather than when the player reaches READY.
     */
    private void _createExoMediaPlayer(final ConcatenatingMediaSource cms) {
        masterPlayer = new SimpleExoPlayer.Builder(mContext.getApplicationContext(), new DefaultRenderersFactory(mContext.getApplicationContext())).setTrackSelector(new DefaultTrackSelector(new AdaptiveTrackSelection.Factory())).build();
        if (mVGLSurfaceView == null) {
            Log.e(TAG, "LannetroGLSurfaceView not inited");
            return;
        }
        mVGLSurfaceView.setVideoComponent(masterPlayer.getVideoComponent());
        masterPlayer.addListener(new MediaEventListener());
        if (cms != null) {
            masterPlayer.prepare(cms);
            masterPlayer.setPlayWhenReady(false);
        }
        masterPlayer.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // Zero sizes are not passed to the view.
                if (mVGLSurfaceView != null && width > 0 && height > 0) {
                    mVGLSurfaceView.setVideoSize(width, height);
                }
            }

            @Override
            public void onRenderedFirstFrame() {

            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {

            }
        });
        if (mEditorListener != null) {
            mEditorListener.onPlayPrepared();
        }
    }

    /**
     * Runs 2 s after a player error and prepares and plays from the timeline start, with the music
     * realigned. Each further error schedules another attempt, so a lasting failure repeats every
     * 2 s.
     */
    private void playErrorRetry() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCms != null && masterPlayer != null) {
                        masterPlayer.prepare(mCms);
                        masterPlayer.setPlayWhenReady(true);
                        if (musicPlayer != null && musicMediaSource != null) {
                            musicPlayer.prepare(musicMediaSource);
                            if (musicStartTime > 0) {
                                musicPlayer.setSeekParameters(SeekParameters.EXACT);
                                musicPlayer.seekTo(musicStartTime);
                            }
                            musicPlayer.setPlayWhenReady(true);
                        }
                    }
                }
            }, 2000);
        }
    }

    /**
     * Queues the release and returns 0. It returns -1 when the player thread has already stopped.
     */
    public int releaseExoPlayer() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _releaseExoMediaPlayer();
                }
            });
            return 0;
        }
        return -1;
    }

    private void releaseMusicPlayer() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _releaseMusicExoPlayer();
                }
            });
        }
    }

    private void releaseSlaveExoPlayer() {
        if (slavePlayerHandler != null) {
            slavePlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _releaseSlaveExoPlayer();
                }
            });
        }
    }

    /**
     * Runs on the player thread every 30 ms. It queues the sampling task and maps at once, so each
     * mapping uses the values sampled on the previous tick.
     */
    private void getPlayPosition() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (masterPlayer != null) {
                        mWindowIndex = masterPlayer.getCurrentWindowIndex();
                        mPosition = masterPlayer.getCurrentPosition();
                    }
                }
            });
            mapWindowToClip();
        }
    }

    /**
     * Turns the window index and position into time on the merged timeline, then walks the clip
     * durations. For clips of 3000 and 2000 ms of one file, merged into window 0, and a third clip
     * of 4000 ms, window 0 at 3500 gives clip 1, and 5000 - 3500 = 1500 left, so the clip position
     * is 2000 - 1500 = 500.
     */
    private void mapWindowToClip() {
        long windowStartTime = 0;
        long windowEndTime = 0;
        long windowTime = 0;
        if (mClips == null || mCmsDuration == null) {
            return;
        }
        for (int i = 0; i < mWindowIndex; i++) {
            if (i < mCmsDuration.size()) {
                windowStartTime += mCmsDuration.get(i);
            } else {
                break;
            }
        }
        windowTime = windowStartTime + mPosition;
        int i = 0;
        for (; i < mClips.length; i++) {
            windowEndTime += mClips[i].getDuration();
            // A time exactly on a boundary stays in the earlier clip, at a position equal to its
            // duration.
            if (windowEndTime < windowTime) {
                continue;
            }
            break;
        }
        windowTime = windowEndTime - windowTime;
        // Past the last clip, the index is clamped to the last one. A negative position, such as
        // after a seek sets mPosition to -1, is clamped to 0 below.
        if (i < mClips.length) {
            mClipIndex = i;
        } else {
            mClipIndex = mClips.length - 1;
        }
        mClipPosition = mClips[mClipIndex].getDuration() - windowTime;
        if (mClipPosition < 0) {
            mClipPosition = 0;
        }
    }

    private void _getPosition() {
        if (masterPlayer != null) {
            mPosition = masterPlayer.getCurrentPosition();
        }
    }

    private void _getCurrentWindowIndex() {
        if (masterPlayer != null) {
            mWindowIndex = masterPlayer.getCurrentWindowIndex();
        }
    }

    /**
     * Called from the transition Timer's thread. Exactly 1f also clears the transition in the
     * view.
     */
    private void updateTransitionProgress(float process) {
        final StringBuilder msg = new StringBuilder();
        msg.append("Transition current progress: ").append(process);
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.updateTransitionProgress(process);
        }

        if (process == 1f) {
            onStopTransitionFilter();
        }
    }

    /**
     * An existing music player is reused. The source is prepared paused, and a startPos of 0 or
     * less leaves it at its start.
     */
    private void _createMusicPlayer(MediaSource ms, long startPos) {
        if (musicPlayer == null) {
            musicPlayer = new SimpleExoPlayer.Builder(mContext.getApplicationContext(), new DefaultRenderersFactory(mContext.getApplicationContext())).setTrackSelector(new DefaultTrackSelector(new AdaptiveTrackSelection.Factory())).build();
        }
        if (ms != null) {
            musicPlayer.prepare(ms);
            if (startPos > 0) {
                musicPlayer.setSeekParameters(SeekParameters.EXACT);
                musicPlayer.seekTo(startPos);
            }
            musicPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * The thread is quit only when the master player is already gone. In onDestroy the master
     * release is queued first, so this task sees a null master and stops the thread.
     */
    private void _releaseMusicExoPlayer() {
        if (musicPlayer != null) {
            musicPlayer.stop(true);
            musicPlayer.release();
            musicPlayer = null;
            if (masterPlayer == null) {
                stopPlayerThread();
            }
        }
    }

    /**
     * Built once and reused for later transitions. Volume 0 keeps only the master and music
     * audible. The seek follows prepare so that it applies to the new source.
     */
    private void _createSlaveExoPlayer(MediaSource ms, long startPos, boolean isPlayWhenReady) {
        if (slavePlayer == null) {
            slavePlayer = new SimpleExoPlayer.Builder(mContext.getApplicationContext(), new DefaultRenderersFactory(mContext.getApplicationContext())).setTrackSelector(new DefaultTrackSelector(new AdaptiveTrackSelection.Factory())).build();
            if (mVGLSurfaceView != null) {
                mVGLSurfaceView.setVideoComponent1(slavePlayer.getVideoComponent());
            }
        }
        if (ms != null) {
            slavePlayer.prepare(ms);
            slavePlayer.setPlayWhenReady(isPlayWhenReady);
            slavePlayer.setVolume(0);
            if (startPos > 0) {
                slavePlayer.setSeekParameters(SeekParameters.EXACT);
                slavePlayer.seekTo(startPos);
            }
        }
    }

    /**
     * Releasing the slave player also quits its thread; startTransitionPlayer creates a new thread
     * when the handler is null.
     */
    private void _releaseSlaveExoPlayer() {
        if (slavePlayer != null) {
            slavePlayer.stop(true);
            slavePlayer.release();
            slavePlayer = null;
            stopSlavePlayerThread();
        }
    }

    /**
     * The thread is quit here only when no music player is left; otherwise _releaseMusicExoPlayer
     * quits it.
     */
    private void _releaseExoMediaPlayer() {
        if (masterPlayer != null) {
            masterPlayer.stop(true);
            masterPlayer.release();
            masterPlayer = null;
        }
        if (musicPlayer == null) {
            stopPlayerThread();
        }
    }

    /**
     * Only playWhenReady changes, so the position and buffered data are kept.
     */
    private void _pausePlayer(boolean isPause) {
        if (masterPlayer != null) {
            final StringBuilder msg = new StringBuilder();
            msg.append("pause player : ").append(isPause ? "paused" : "resume");
            masterPlayer.setPlayWhenReady(!isPause);
        }
    }

    /**
     * Callers check musicPlayer for null before calling this.
     */
    private void _pauseMusicPlayer(boolean isPause) {
        if (masterPlayer != null) {
            musicPlayer.setPlayWhenReady(!isPause);
        }
    }

    private void _stopPlayer(boolean reset) {
        if (masterPlayer != null) {
            masterPlayer.stop(reset);
        }
    }

    private void _stopMusicPlayer(boolean reset) {
        if (musicPlayer != null) {
            musicPlayer.stop(reset);
        }
    }

    private void _stopSlavePlayer(boolean reset) {
        if (slavePlayer != null) {
            slavePlayer.stop(reset);
        }
    }

    /**
     * Attached to the master player only; the music and slave players have no listener here.
     */
    private class MediaEventListener implements Player.EventListener {
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            String errInfo;
            // Only the log text depends on the type; the listener receives the raw error type, and
            // a retry is always scheduled.
            switch (error.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    errInfo = "Media source exception";
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    errInfo = "Decode exception";
                    break;
                default:
                    errInfo = "other exception";
                    break;
            }
            Log.w(TAG, "onPlayerError: " + errInfo);
            if (mEditorListener != null) {
                mEditorListener.onPlayError(error.type);
            }
            playErrorRetry();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING: {
                    final StringBuilder msg = new StringBuilder();
                    msg.append("onPlayerStateChanged: buffering ").append(Thread.currentThread().getName());
                    break;
                }
                case Player.STATE_IDLE: {
                    final StringBuilder msg = new StringBuilder();
                    msg.append("onPlayerStateChanged: idle ").append(Thread.currentThread().getName());
                    break;
                }
                case Player.STATE_READY: {
                    StringBuilder msg = new StringBuilder();
                    msg.append("onPlayerStateChanged: ready ").append(Thread.currentThread().getName());
                    // onPlayStart fires on each READY state while playWhenReady is set, so it also
                    // fires after a seek or a rebuffer finishes.
                    if (playWhenReady) {
                        msg = new StringBuilder();
                        msg.append("onPlayerStateChanged: playing ").append(Thread.currentThread().getName());
                        if (mEditorListener != null) {
                            mEditorListener.onPlayStart(playbackState);
                        }
                    }
                    break;
                }
                case Player.STATE_ENDED:
                    final StringBuilder msg1 = new StringBuilder();
                    msg1.append("onPlayerStateChanged: completion ").append(Thread.currentThread().getName());
                    if (mEditorListener != null) {
                        mEditorListener.onPlayEnd(playbackState);
                    }
                    // stop(false) keeps the music player's state; the next play prepares it again
                    // anyway.
                    _stopMusicPlayer(false);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }
    }

    /**
     * Clones the filter into each clip from startIndex to endIndex. The first clone starts at
     * offset1 and the others at 0. The last one lasts until offset2, and the others until the
     * clip's play-time end, duration / speed. For clips of 4000 at speed 1 and 6000 at speed 2,
     * from (0, 1000) to (1, 2000), the result is 1000 + 3000 on clip 0 and 0 + 2000 on clip 1.
     */
    private int addVideoFilters(VideoFilter filter, int startIndex, long offset1, int endIndex, long offset2) {
        int index = startIndex;
        if (endIndex < startIndex) {
            return -1;
        }

        while (index <= endIndex) {
            try {
                VideoFilter addFilter = (VideoFilter) filter.clone();
                long startDuration = 0;
                if (index == startIndex) {
                    startDuration = offset1;
                }
                addFilter.setStartTime(startDuration);
                addFilter.setDuration((index == endIndex) ? (offset2 - startDuration) : (long)(mClips[index].getDuration() / mClips[index].getPlaySpeed() - startDuration));
                mClips[index].addVideoFilter(addFilter);
                index++;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        return 0;
    }

    /**
     * Both timeline positions are mapped through TimePosition, which uses raw clip durations
     * without speed.
     */
    private int addVideoFilters(VideoFilter filter, long offset1, long offset2) {
        if (offset2 < offset1) {
            return -1;
        }

        TimePosition pstart = new TimePosition(offset1);
        TimePosition pend = new TimePosition(offset2);
        int index1 = pstart.getIndex();
        long off1 = pstart.getOffset();
        int index2 = pend.getIndex();
        long off2 = pend.getOffset();
        return addVideoFilters(filter, index1, off1, index2, off2);
    }

    /**
     * Same sum as getCurrentPlayTime, for any index and offset. For clips of 4000 at speed 2 and
     * 3000 at speed 1, index 1 with offset 600 gives 2000 + 600 = 2600. A negative index, or one
     * past the array, returns -1.
     */
    private long toPlayTime(int index, long offset) {
        if (mClips == null || index < 0) {
            return -1;
        }
        long time = 0;
        try {
            for (int i = 0; i < index; i++) {
                time = (long) (time + mClips[i].getDuration() / mClips[i].getPlaySpeed());
            }
            return time + (long)(offset / mClips[index].getPlaySpeed());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private int getVideoRotation(String filepath) {
        int degrees = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filepath);
            String rotate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            degrees = Integer.parseInt(rotate);
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degrees;
    }

    /**
     * Works on copies, so the caller's clips are not changed. A piece is added to the previous one
     * when it is from the same non-empty source and starts where that one ends. For example, x
     * 0/3000, x 3000/2000 and y 0/4000 become x 0/5000 and y 0/4000. An empty list throws on
     * get(0).
     */
    private List<Clip> mergeClips(List<Clip> clips) {
        List<Clip> ret = new ArrayList<Clip>();
        Clip clip = new Clip(clips.get(0).getSource(), 0);
        clip.setStartTime(clips.get(0).getStartTime());
        clip.setDuration(clips.get(0).getDuration());
        ret.add(clip);
        for (int i = 1; i < clips.size(); i++) {
            final Clip prev = ret.get(ret.size() - 1);
            final Clip cur = new Clip(clips.get(i).getSource(), i);
            cur.setStartTime(clips.get(i).getStartTime());
            cur.setDuration(clips.get(i).getDuration());
            if (canMerge(cur, prev)) {
                prev.setDuration(prev.getDuration() + cur.getDuration());
            } else {
                ret.add(cur);
            }
        }
        return ret;
    }

    private boolean canMerge(Clip cur, Clip prev) {
        return !TextUtils.isEmpty(cur.getSource()) && !TextUtils.isEmpty(prev.getSource()) &&
                cur.getSource().equals(prev.getSource()) && (cur.getStartTime() == prev.getStartTime() + prev.getDuration());
    }

    /**
     * Each call starts a new thread and replaces the handler. The sampling task posts itself again
     * every 30 ms until the looper quits or stopPlayerThread removes it.
     */
    private void startPlayerThread() {
        HandlerThread mMasterPlayerThread = new HandlerThread("lannetro-editor-player");
        mMasterPlayerThread.start();
        masterPlayerLooper = mMasterPlayerThread.getLooper();
        masterPlayerHandler = new Handler(masterPlayerLooper);
        masterPlayerHandler.post(new Runnable() {
            @Override
            public void run() {
                getPlayPosition();
                masterPlayerHandler.postDelayed(this, 30);
            }
        });
    }

    /**
     * quitSafely lets messages already due run, and removing callbacks drops the repeating sampler
     * and delayed retries. Clearing the handler makes the public playback calls return -1.
     */
    private void stopPlayerThread() {
        if (masterPlayerHandler != null) {
            masterPlayerHandler.getLooper().quitSafely();
            masterPlayerHandler.removeCallbacksAndMessages(null);
            masterPlayerHandler = null;
        }
    }

    private void startSlavePlayerThread() {
        HandlerThread slavePlayerThread = new HandlerThread("lannetro-editor-slaveplayer");
        slavePlayerThread.start();
        slavePlayerHandler = new Handler(slavePlayerThread.getLooper());
    }

    private void stopSlavePlayerThread() {
        if (slavePlayerHandler != null) {
            slavePlayerHandler.getLooper().quitSafely();
            slavePlayerHandler.removeCallbacksAndMessages(null);
            slavePlayerHandler = null;
        }
    }

    /**
     * The offset is clamped to [0, getDuration()], which here is the current window's duration.
     * _seekTo sets mPosition to -1 to mark the sample as stale. A null player or a bad window
     * index is caught and logged.
     */
    private void _seekTo(int clipIndex, long msPosition, SeekParameters parameters) {
        try {
            long position = Math.min(Math.max(0, msPosition), masterPlayer.getDuration());
            masterPlayer.setSeekParameters(parameters);
            masterPlayer.seekTo(clipIndex, position);
            mPosition = -1;
        } catch (Exception e) {
            Log.e(TAG, "_seekTo exception :" + e);
        }
    }

    private void _seekTo(int clipIndex, float progress, SeekParameters parameters) {
        try {
            long msPosition = (long) (progress * masterPlayer.getDuration());
            masterPlayer.setSeekParameters(parameters);
            long position = Math.min(Math.max(0, msPosition), masterPlayer.getDuration());
            masterPlayer.seekTo(clipIndex, position);
        } catch (Exception e) {
            Log.e(TAG, "_seekTo exception :" + e);
        }
        mPosition = -1;
    }

    private void _setRepeat(int repeatMode) {
        if (masterPlayer != null) {
            masterPlayer.setRepeatMode(repeatMode);
        }
    }

    private void _setMusicPlayerRepeat(int repeatMode) {
        if (musicPlayer != null) {
            musicPlayer.setRepeatMode(repeatMode);
        }
    }

    private void _setVolume(float volume) {
        if (masterPlayer != null) {
            masterPlayer.setVolume(volume);
        }
    }

    private void _setMusicVolume(float volume) {
        if (musicPlayer != null) {
            musicPlayer.setVolume(volume);
        }
    }

    /**
     * Applies to the whole master player, whatever clip is playing.
     */
    private void _setSpeed(float speed) {
        if (masterPlayer != null) {
            masterPlayer.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    /**
     * Buffering, idle and ended all count as not playing.
     */
    private void _isPlaying() {
        if (masterPlayer != null) {
            isPlaying = masterPlayer.getPlaybackState() == Player.STATE_READY && masterPlayer.getPlayWhenReady();
        }
    }

    @Override
    public synchronized boolean isPlaying() {
        if (masterPlayerHandler != null) {
            final CountDownLatch count = new CountDownLatch(1);
            masterPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    _isPlaying();
                    count.countDown();
                }
            });

            try {
                count.await(200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "get playing status interrupted",e);
            }
        }
        return isPlaying;
    }

    /**
     * Only mCms is reordered; mClips and mCmsDuration keep their order, so the index mapping is
     * not updated.
     */
    public void changeMediaSourceIndex(final int from, final int to) {
        mCms.moveMediaSource(from, to);
    }

    /**
     * Maps a timeline time in ms to a clip index and offset using raw durations. For clips of 3000
     * and 5000, 3000 gives (0, 3000) and 3001 gives (1, 1). A time past the total gives an index
     * equal to the clip count, which addVideoFilters then fails on.
     */
    private class TimePosition {
        private long position;
        private int index;
        private long offset;

        public TimePosition(long position) {
            this.position = position;
            this.index = 0;
            this.offset = 0;
            calc();
        }

        private void calc() {
            long duration = 0;
            for (Clip clip : mClips) {
                if (position <= duration + clip.getDuration()) {
                    break;
                }
                duration += clip.getDuration();
                index++;
            }
            offset = position - duration;
        }

        public int getIndex() {
            return index;
        }

        public long getOffset() {
            return offset;
        }
    }

    @Override
    public synchronized void onDestroy() {
        if (releaseExoPlayer() != 0) {
            Log.e(TAG, "release exoplayer error");
        }

        if (musicPlayer != null) {
            releaseMusicPlayer();
        }

        if (slavePlayer != null) {
            releaseSlaveExoPlayer();
        }

        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.onDestroy();
        }
    }

    @Override
    public void setFillBackgroundColor(int color) {
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setFillBackgroundColor(color);
        }
    }

    @Override
    public void clearAllAnimationFilter() {
        if (mClips == null) {
            return;
        }
        for (Clip clip : mClips) {
            List<VideoFilter> filters = clip.getVideoFilters();
            List<VideoFilter> animFilters = new ArrayList<>();
            for (VideoFilter filter : filters) {
                if (filter.getType() == 2) {
                    animFilters.add(filter);
                }
            }
            for (VideoFilter filter : animFilters) {
                stopAnimationFilter(filter);
            }
            filters.removeAll(animFilters);
        }
    }

    @Override
    public int getMusicLastApplyId() {
        if (TextUtils.isEmpty(musicId)) {
            return -1;
        }
        try {
            return Integer.parseInt(musicId);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
