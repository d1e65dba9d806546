/*
 * Plays an ordered list of clips back to back through two ExoPlayer instances that take turns. One
 * player shows the current clip while the other holds the next clip, prepared and paused; when a
 * clip ends, the two swap roles. Each clip becomes a ClippingMediaSource cut from its file. Each
 * player's frame callback drives the GL view's clip switches, its transition and animation
 * filters, and their progress. PLAYING_PLAYER and PLAYING_CLIP, guarded by mPingPong, are the
 * shared state: playback events move them forward, and seekTo, play and setMediaSources reset
 * them. setSurfaceView must be called before createPlayers, which prepares clip 0 on player 0.
 */
package com.galviza.editor;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;
import com.google.android.exoplayer2.video.VideoListener;
import com.galviza.Clip;
import com.galviza.IEditorListener;
import com.galviza.bean.ClipVideoModel;
import com.galviza.effect.bg.AnimatedBackground;
import com.galviza.filter.VideoFilter;
import com.galviza.renderer.gles.core.MatrixState;
import com.galviza.utils.Logger;
import com.galviza.view.LannetroFilterDoubleGLSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class DoublePlayers {
    private final String TAG = DoublePlayers.class.getSimpleName();
    /**
     * Index arithmetic such as (PLAYING_PLAYER + 1) % 2 depends on there being exactly two
     * players.
     */
    private final int PLAYER_NUM = 2;
    // 播放Player和暂停播放Player的状态位：0或1
    private final int PING = 0, PONG = 1;
    /**
     * PLAYING_PLAYER is the mPlayers index whose output is shown, and PLAYING_CLIP is the mClips
     * and mMediaSources index it plays; onClipPlayEnd and seekTo change both together under
     * mPingPong.
     */
    private volatile int PLAYING_PLAYER, PLAYING_CLIP;

    private IEditorListener mEditorListener;
    private LannetroFilterDoubleGLSurfaceView mVGLSurfaceView;
    private SimpleExoPlayer[] mPlayers;
    private List<Clip> mClips;
    private List<ClippingMediaSource> mMediaSources;
    private Context mContext;
    /**
     * Last position read from the playing player; getPlayPosition returns it unchanged once that
     * player is null.
     */
    private volatile long mPosition;
    /**
     * Lock held while the playing indexes are swapped or reset and while the idle player is given
     * its next clip.
     */
    private final Object mPingPong;
    /**
     * Set by seek discontinuities and cleared by the next STATE_READY, which then reports
     * onSeekCompleted.
     */
    private volatile boolean isSeeking;
    // 记录prepared的MediaSource的index
    private int[] mPreparedClip = new int[]{-1, -1};
    /**
     * Makes onPlayPrepared fire only on the first STATE_READY seen while a listener is set.
     */
    private boolean mPrepared;
    /**
     * Clip last handled by the frame listener for the playing player; -1 makes the next rendered
     * frame redo the surface and clip switch.
     */
    private int lastClip = -1;
    private volatile boolean isPlaying;
    /**
     * True from startTransition until onClipPlayEnd finishes the transition or seekTo cancels it;
     * while true, pause and resume act on both players.
     */
    private final AtomicBoolean isInTransition = new AtomicBoolean(false);
    // 转场开始是从UI线程触发/TE线程触发
    private boolean transitionStartFromUI, animationStartFromUI;
    /**
     * mTransitionPlayer carries the incoming clip during a transition; mTransitionIndex is the
     * clip the last finished transition left, passed to onTransitionEnd.
     */
    private int mTransitionPlayer, mTransitionIndex;
    /**
     * User volume: switchPlayer applies it to each newly active player, and the transition
     * crossfade scales both players by it.
     */
    private float mVolume = 1.0f;
    // 转场结束监听
    private boolean needTransitionEnd;
    // 是否循环播放：转场停留在最后一个分镜
    private boolean mTransitionLoop;

    /**
     * ClippingMediaSource takes microseconds, so the millisecond start and duration are multiplied
     * by 1000. For example, a clip with start 2000 and duration 5000 plays its file from 2,000,000
     * to 7,000,000 µs. Each source uses a minimum load retry count of three.
     */
    public DoublePlayers(Context context, IEditorListener editorListener, List<Clip> clips) {
        mEditorListener = editorListener;
        mClips = clips;
        mContext = context;
        mPingPong = new Object();
        mPlayers = new SimpleExoPlayer[PLAYER_NUM];
        mMediaSources = new ArrayList<>();
        String userAgent = Util.getUserAgent(mContext, mContext.getPackageName());
        DefaultDataSourceFactory dataSource = new DefaultDataSourceFactory(mContext, userAgent);
        Uri uri;
        for (Clip clip : clips) {
            uri = Uri.fromFile(new File(clip.getSource()));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource
                    .Factory(dataSource)
                    .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(3))
                    .createMediaSource(uri);
            mMediaSources.add(new ClippingMediaSource(mediaSource, clip.getStartTime() * 1000L,
                    clip.getStartTime() * 1000L + clip.getDuration() * 1000L));
        }
    }

    /**
     * 创建播放器
     */
    public int createPlayers() {
        // Each player gets its own event, video and frame-metadata listeners built with its index,
        // so a callback can tell which player sent it.
        for (int i = 0; i < PLAYER_NUM; i++) {
            mPlayers[i] = new SimpleExoPlayer.Builder(mContext.getApplicationContext(), new DefaultRenderersFactory(mContext.getApplicationContext())).setTrackSelector(new DefaultTrackSelector(new AdaptiveTrackSelection.Factory())).build();
            mPlayers[i].addListener(new PlayerEventListener(i, String.format(Locale.ENGLISH,
                    "player-%d", i)));
            mPlayers[i].addVideoListener(new PlayerVideoListener(i, String.format(Locale.ENGLISH,
                    "player-%d", i)));
            mPlayers[i].getVideoComponent().setVideoFrameMetadataListener(new VideoFrameListener(i));
        }

        // Without a surface view nothing is prepared and -1 is returned, although both players
        // already exist. Otherwise player 0 feeds the view's first video component and player 1
        // its second, and clip 0 is prepared paused on player 0 with its speed and volume applied.
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setVideoComponent(mPlayers[0].getVideoComponent());
            mVGLSurfaceView.setVideoComponent1(mPlayers[1].getVideoComponent());
            preparePlayer(0, 0);
            PLAYING_PLAYER = PING;
            PLAYING_CLIP = 0;
            switchPlayer(PLAYING_PLAYER, PLAYING_CLIP);
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * During a transition both players are running, so both are paused; otherwise only the playing
     * one is, and the prepared player is left alone.
     */
    public int pause() {
        synchronized (mPingPong) {
            if (mPlayers[PLAYING_PLAYER] != null) {
                mPlayers[PLAYING_PLAYER].setPlayWhenReady(false);
                if (isInTransition.get() && mPlayers[(PLAYING_PLAYER + 1) % 2] != null) {
                    mPlayers[(PLAYING_PLAYER + 1) % 2].setPlayWhenReady(false);
                }
                isPlaying = false;
            }
            return 0;
        }
    }

    /**
     * The second player is resumed only during a transition; outside one it holds the next clip
     * and must stay paused until its turn.
     */
    public void resume() {
        synchronized (mPingPong) {
            if (mPlayers[PLAYING_PLAYER] != null) {
                mPlayers[PLAYING_PLAYER].setPlayWhenReady(true);
                if (isInTransition.get() && mPlayers[(PLAYING_PLAYER + 1) % 2] != null) {
                    mPlayers[(PLAYING_PLAYER + 1) % 2].setPlayWhenReady(true);
                }
                isPlaying = true;
            }
        }
    }

    /**
     * The speed is also stored on the clip, so switchPlayer applies it again whenever this clip
     * becomes the playing one.
     */
    public void setSpeed(float speed) {
        mPlayers[PLAYING_PLAYER].setPlaybackParameters(new PlaybackParameters(speed));
        mClips.get(PLAYING_CLIP).setPlaySpeed(speed);
    }

    /**
     * Only the playing player changes now; the stored value reaches the other player when
     * switchPlayer activates it.
     */
    public void setVolume(float volume) {
        mPlayers[PLAYING_PLAYER].setVolume(volume);
        mVolume = volume;
    }

    /**
     * reason 0 asks for an exact seek; any other value seeks to the next sync frame, which may
     * land after the requested time. A seek to another clip leaves playback paused, because
     * preparePlayer clears playWhenReady.
     */
    public void seekTo(int clipIndex, long clipTimeMs, int reason) {
        SeekParameters seekParameters;
        if (reason == 0) {
            seekParameters = SeekParameters.EXACT;
        } else {
            seekParameters = SeekParameters.NEXT_SYNC;
        }

        // 判断是否在转场中,是则恢复为非转场状态
        if (isInTransition.compareAndSet(true, false)) {
            // Cancelling the transition first puts the view back on the playing player's surface
            // and completes and clears the effect, so the seek never lands halfway through a
            // crossfade.
            mPlayers[0].pause();
            mPlayers[1].pause();
            mVGLSurfaceView.setRenderSurface(PLAYING_PLAYER);
            transitionStartFromUI = false;
            mVGLSurfaceView.updateTransitionProgress(1.0f);
            mVGLSurfaceView.setTransition(-1);
        }

        mVGLSurfaceView.setTransitionLink(false);

        synchronized (mPingPong) {
            // 当前播放片段是目标片段，直接seek()到目标位置
            if (clipIndex == PLAYING_CLIP) {
                _seekTo(clipTimeMs, seekParameters);
            } else { // seek()到另外片段
                // A seek to another clip drops both players' prepared state and restarts the pair
                // from player 0 with the target clip. The following clip is prepared again once
                // playback reaches STATE_READY.
                resetPlayers();
                PLAYING_PLAYER = PING;
                PLAYING_CLIP = clipIndex;
                preparePlayer(PLAYING_PLAYER, PLAYING_CLIP);
                switchPlayer(PLAYING_PLAYER, PLAYING_CLIP);
                _seekTo(clipTimeMs, seekParameters);
            }
        }
    }

    /**
     * seekTo()方法内部调用
     */
    private void _seekTo(long clipTimeMs, SeekParameters seekParameters) {
        // Player failures are logged and swallowed here, so a failed seek does not reach the
        // caller of seekTo.
        try {
            mPlayers[PLAYING_PLAYER].setSeekParameters(seekParameters);
            mPlayers[PLAYING_PLAYER].seekTo(clipTimeMs);
        } catch (Exception e) {
            Log.e(TAG, "Thread: " + Thread.currentThread().getName() + " seekTo exception :" + e);
        }
    }

    /**
     * Restarts the sequence at clip 0: every clip is marked unprepared, both players are stopped
     * with a reset, and player 0 is prepared and set to play. Its READY event then gives clip 1 to
     * player 1.
     */
    public void play() {
        if (mClips != null) {
            for (Clip clip : mClips) {
                clip.setPrepared(false);
            }
        }
        for (SimpleExoPlayer player : mPlayers) {
            if (player != null) {
                player.stop(true);
            }
        }

        if (mMediaSources != null) {
            synchronized (mPingPong) {
                PLAYING_CLIP = 0;
                PLAYING_PLAYER = PING;
                if (mPlayers[PLAYING_PLAYER] != null) {
                    mPlayers[PLAYING_PLAYER].prepare(mMediaSources.get(PLAYING_CLIP));
                    mPreparedClip[PLAYING_PLAYER] = PLAYING_CLIP;
                    switchPlayer(PLAYING_PLAYER, PLAYING_CLIP);
                    mPlayers[PLAYING_PLAYER].setPlayWhenReady(true);
                }
            }
        }
    }

    /**
     * Only the playing player is stopped; the other keeps any clip it has prepared.
     */
    public void stop() {
        synchronized (mPingPong) {
            if (mPlayers[PLAYING_PLAYER] != null) {
                mPlayers[PLAYING_PLAYER].stop(true);
                isPlaying = false;
            }
        }
    }

    /**
     * The playing player runs a clipping source, so the position is measured from the start of the
     * current clip. After releasePlayers, the last cached value is returned.
     */
    public long getPlayPosition() {
        synchronized (mPingPong) {
            if (mPlayers[PLAYING_PLAYER] != null) {
                mPosition = mPlayers[PLAYING_PLAYER].getCurrentPosition();
            }
            return mPosition;
        }
    }

    public int getPlayWindowIndex() {
        synchronized (mPingPong) {
            return PLAYING_CLIP;
        }
    }

    /**
     * startClip must be a valid index: preparePlayer skips an invalid one silently, but
     * switchPlayer reads mClips at that index. Sources are rebuilt as in the constructor, then
     * both players are reset and startClip is prepared paused on player 0.
     */
    public void setMediaSources(List<Clip> clips, int startClip) {
        mClips = clips;
        resetPlayerState();
        mMediaSources = new ArrayList<>();
        String userAgent = Util.getUserAgent(mContext, mContext.getPackageName());
        DefaultDataSourceFactory dataSource = new DefaultDataSourceFactory(mContext, userAgent);
        Uri uri;
        for (Clip clip : clips) {
            uri = Uri.fromFile(new File(clip.getSource()));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource
                    .Factory(dataSource)
                    .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(3))
                    .createMediaSource(uri);
            mMediaSources.add(new ClippingMediaSource(mediaSource, clip.getStartTime() * 1000L,
                    clip.getStartTime() * 1000L + clip.getDuration() * 1000L));
        }
        resetPlayers();
        preparePlayer(0, startClip);
        PLAYING_PLAYER = 0;
        PLAYING_CLIP = startClip;
        switchPlayer(PLAYING_PLAYER, PLAYING_CLIP);
    }

    public void setSurfaceView(LannetroFilterDoubleGLSurfaceView surfaceView) {
        mVGLSurfaceView = surfaceView;
    }

    public PlaybackParameters getPlaybackParameters() {
        return mPlayers[PLAYING_PLAYER].getPlaybackParameters();
    }

    /**
     * Null entries after release are what the null checks elsewhere test for; createPlayers has to
     * run again before any further playback.
     */
    public void releasePlayers() {
        for (int i = 0; i < PLAYER_NUM; i++) {
            if (mPlayers[i] != null) {
                mPlayers[i].stop(true);
                mPlayers[i].release();
                mPlayers[i] = null;
            }
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setAnimationStartFromUI(boolean uiStart) {
        animationStartFromUI = uiStart;
    }

    /**
     * With lastClip at -1, the frame listener treats the next frame as a clip switch.
     */
    private void resetPlayerState() {
        lastClip = -1;
        isSeeking = false;
    }

    /**
     * stop(true) discards what each player had prepared, so mPreparedClip is cleared to stop
     * startPlayer from trusting stale entries.
     */
    private void resetPlayers() {
        for (SimpleExoPlayer player : mPlayers) {
            if (player != null) {
                player.stop(true);
            }
        }
        isPlaying = false;
        mPreparedClip = new int[]{-1, -1};
    }

    /**
     * An out-of-range clip is ignored. playWhenReady is cleared before prepare so the player
     * buffers the clip without starting, and the index is recorded for startPlayer and
     * startTransition.
     */
    private void preparePlayer(int player, int clip) {
        if (clip < 0 || clip > mClips.size() - 1) {
            return;
        }
        if (mPlayers[player] != null) {
            mPlayers[player].setPlayWhenReady(false);
            mPlayers[player].prepare(mMediaSources.get(clip));
            mPreparedClip[player] = clip;
        }
    }

    /**
     * Starts a player only if it already holds the requested clip; otherwise it logs an error with
     * the caller's stack and returns without starting anything.
     */
    private void startPlayer(int player, int clip) {
        if (mPreparedClip[player] != clip) {
            // 当前播放的Player没有预备好对应片段的，直接log error
            Log.e(TAG, "Thread: (" + Thread.currentThread().getName() +
                    ") start player-" + player + " source index " + clip +
                    " but not prepared");
            // The loop skips the first three stack frames, which include the stack lookup and this
            // method, then logs frames 3 to 14: twelve frames of the caller chain.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int cnt = 0;
            for (StackTraceElement element : stackTrace) {
                if (cnt++ > 2 && cnt <= 15) {
                    Log.e(TAG, "Thread: (" + Thread.currentThread().getName() + ") startPlayer error: " + element.toString());
                }
            }
            return;
        }
        switchPlayer(player, clip);
        mPlayers[player].setPlayWhenReady(true);
    }

    /**
     * Runs whenever a player becomes the playing one, applying the user volume, the clip's own
     * speed, and the same speed for the animated background.
     */
    private void switchPlayer(int player, int clip) {
        Clip clipVideo = mClips.get(clip);
        if (mPlayers[player] != null) {
            mPlayers[player].setVolume(mVolume);
            float speed = clipVideo.getPlaySpeed();
            mPlayers[player].setPlaybackParameters(new PlaybackParameters(speed));
            animBgSpeedForClip(clip, speed);
        }
    }

    /**
     * The background speed is set only if at least one clip names an animated background; the clip
     * index is used only for the log line.
     */
    private void animBgSpeedForClip(int clip, float speed) {
        boolean animatedBg = false;
        for (Clip clipItem : mClips) {
            if (!TextUtils.isEmpty(clipItem.getAnimBackground())) {
                animatedBg = true;
                break;
            }
        }
        Logger.d("TS/bg", "切换player-->" + clip);
        if (animatedBg) {
            AnimatedBackground.getInstance().setSpeed(speed);
        }
    }

    /**
     * Called on each rendered frame of the playing player, with the frame time in ms. Filter type
     * 5 is a transition and type 2 an animation. A filter's start is measured from the clip's
     * start, so position minus clip start minus filter start is how far the frame is into the
     * filter.
     */
    private void checkFilters(int curClipIndex, long position) {
        List<VideoFilter> filters = mClips.get(curClipIndex).getVideoFilters();
        boolean checkAnimation = false;
        int videoWidth = 0, videoHeight = 0;
        for (VideoFilter filter : filters) {
            switch (filter.getType()) {
                case 5: // 转场
                    if (curClipIndex < mClips.size() - 1) {
                        // 转场需要获取下一个clip的数据
                        videoWidth = mClips.get(curClipIndex + 1).getWidth();
                        videoHeight = mClips.get(curClipIndex + 1).getHeight();
                    }
                    long transition = position - (mClips.get(curClipIndex).getStartTime() + filter.getStartTime());
                    // The start callback and view setup run only when neither startTransition nor
                    // the UI started the effect and playback is running. If the next clip has
                    // known dimensions, the view also gets those dimensions and switches to the
                    // other player's surface.
                    if (transition > 0 && !transitionStartFromUI && !animationStartFromUI && isPlaying) {
                        // 发出转场开始的回调
                        try {
                            mEditorListener.onTransitionStart(mClips.get(curClipIndex).deepCopy(), curClipIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (videoWidth > 0 && videoHeight > 0) {
                            mVGLSurfaceView.setTransition(filter.getTransition(), videoWidth, videoHeight, false);
                            mVGLSurfaceView.setRenderSurface((PLAYING_PLAYER + 1) % 2);
                        } else {
                            mVGLSurfaceView.setTransition(filter.getTransition(), false);
                        }
                    }
                    break;
                case 2: // 动画
                    long animation = position - (mClips.get(curClipIndex).getStartTime() + filter.getStartTime());
                    // An animation applies only inside its window. For example, with filter start
                    // 500 and duration 1000, frames 501 to 1500 ms past the clip start qualify.
                    if (animation > 0 && animation <= filter.getDuration() && !animationStartFromUI) {
                        long globalTime = 0;
                        // globalTime is the sum of the earlier clip durations, which moves the
                        // position within the clip onto the whole timeline. With durations 3000 and
                        // 4000 before clip 2 and a position 1200 past its start, updateAnimation gets 8200.
                        for (int i = 0; i < curClipIndex; i++) {
                            globalTime += mClips.get(i).getDuration();
                        }
                        mVGLSurfaceView.setAnimation(filter.getAnimationType());
                        mVGLSurfaceView.updateAnimation(globalTime + position - mClips.get(curClipIndex).getStartTime(), 0.0);
                        checkAnimation = true;
                    }
                    break;
            }
        }
        // 关闭动画
        if (!checkAnimation && !animationStartFromUI) {
            // Animation is switched off on any frame where no animation filter matched, unless the
            // UI is driving one.
            mVGLSurfaceView.setAnimation(0);
        }
    }

    public void setTransitionLoop(boolean transitionLoop) {
        mTransitionLoop = transitionLoop;
    }

    /**
     * For a clip rotated 90 or 270 degrees, the source width and height are swapped and the
     * landscape ratio helper is used, so the scale fits the turned frame. The resulting layout
     * model goes to the view before the transition starts.
     */
    public void prepareTransition(Clip nextClip) {
        ClipVideoModel.Builder builder = new ClipVideoModel.Builder();
        float rotate = nextClip.getRotation();
        int bgWidth = nextClip.getBackgroundWidth();
        int bgHeight = nextClip.getBackgroundHeight();
        int srcWidth = nextClip.getWidth();
        int srcHeight = nextClip.getHeight();
        float scale = nextClip.getScale();
        float[] videoScale;
        if (rotate == 90 || rotate == 270) {
            videoScale = MatrixState.calcVideoScaleLandscapeRatio(bgWidth, bgHeight, srcHeight, srcWidth, scale);
        } else {
            videoScale = MatrixState.calcVideoScaleRatio(bgWidth, bgHeight, srcWidth, srcHeight, scale);
        }
        Logger.d(String.format(Locale.getDefault(), "prepareTransition-->rotate:%f bg:[%d,%d] video:[%d,%d] scale:%f",
                rotate, bgWidth, bgHeight, srcWidth, srcHeight, scale));
        builder.position(nextClip.getTranslateX(), nextClip.getTranslateY())
                .rotation(nextClip.getRotation())
                .videoScaleRatio(videoScale[0], videoScale[1]);
        mVGLSurfaceView.prepareTransition(builder.build());
    }

    /**
     * Returns at once if a transition is already running. It expects a clip after PLAYING_CLIP,
     * since mClips.get(clip) is read. The idle player gets that clip if it does not hold it yet,
     * then starts muted at the current clip's speed so both clips run together;
     * updateFilterProgress later fades its volume in.
     */
    void startTransition() {
        if (isInTransition.get()) {
            return;
        }
        synchronized (mPingPong) {
            transitionStartFromUI = true;
            int player = (PLAYING_PLAYER + 1) % 2;
            int clip = PLAYING_CLIP + 1;
            mTransitionPlayer = player;
            if (mPreparedClip[player] != clip) {
                preparePlayer(player, clip);
            }
            isInTransition.set(true);
            Logger.d(String.format(Locale.getDefault(), "转场准备-->当前分段：%d 下一分段：%d", PLAYING_CLIP, clip));
            prepareTransition(mClips.get(clip));
            float speed = mClips.get(PLAYING_CLIP).getPlaySpeed();
            // 启动转场的clip的Player静音
            mPlayers[player].setVolume(0);
            mPlayers[player].setPlaybackParameters(new PlaybackParameters(speed));
            mPlayers[player].setPlayWhenReady(true);
        }
    }

    /**
     * One instance per player. It acts only on frames from the player that is currently playing,
     * so a preparing or fading player never drives filter updates.
     */
    class VideoFrameListener implements VideoFrameMetadataListener {
        private int player;
        private int lastClipSetView = -1;

        public VideoFrameListener(int player) {
            this.player = player;
        }

        /**
         * @param presentationTimeUs 视频帧显示时间，用于： 1.更新分镜间的转场进度 2.检查分镜是否需要应用转场、动画
         */
        @Override
        public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat) {
            // The indexes are copied under the lock so the whole frame is handled with one
            // consistent pair, even if onClipPlayEnd swaps them meanwhile.
            int playingPlayer;
            int playingClip;

            synchronized (mPingPong) {
                playingPlayer = PLAYING_PLAYER;
                playingClip = PLAYING_CLIP;
            }

            if (playingPlayer == player) {
                // A changed clip index means the playing player just switched. The view changes
                // surface and clip once, and a pending transition end is reported on the new
                // clip's first frame, naming the clip the transition left.
                if (lastClip != playingClip) {
                    mVGLSurfaceView.setRenderSurface(player);
                    lastClip = playingClip;
                    // 分段切换
                    Logger.w("当前分段-->" + lastClip);
                    // 切换分镜，只需要在切换分镜时调用一次
                    mVGLSurfaceView.setSwitchClip(true, mClips.get(playingClip));
                    if (needTransitionEnd) {
                        if (mEditorListener != null) {
                            try {
                                mEditorListener.onTransitionEnd(mClips.get(mTransitionIndex).deepCopy(), mTransitionIndex);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        needTransitionEnd = false;
                    }
                }
                // 更新动画、转场进度
                updateFilterProgress(playingClip, presentationTimeUs / 1000);
                // 检查分镜是否需要应用转场、动画
                checkFilters(playingClip, presentationTimeUs / 1000);
            }
        }
    }

    /**
     * Used while an animation or transition was started outside checkFilters. An animation gets
     * the frame's time on the whole timeline, and a type 5 filter turns its elapsed time into
     * progress and a volume crossfade.
     */
    private void updateFilterProgress(int curClipIndex, long position) {
        // 更新转场、动画进度
        List<VideoFilter> filters = mClips.get(curClipIndex).getVideoFilters();
        if (animationStartFromUI) {
            long globalTime = 0;
            for (int i = 0; i < curClipIndex; i++) {
                globalTime += mClips.get(i).getDuration();
            }
            mVGLSurfaceView.updateAnimation(globalTime + position - mClips.get(curClipIndex).getStartTime(), 0.0);
        } else if (transitionStartFromUI) {
            for (VideoFilter filter : filters) {
                if (filter.getType() == 5) {
                    long transition = position - (mClips.get(curClipIndex).getStartTime() + filter.getStartTime());
                    if (transition > 0 && transition <= filter.getDuration()) {
                        // Example: with a 1000 ms transition and the frame 250 ms in, progress is
                        // 0.25 and tali is 0.75, so at volume 1.0 the incoming player plays at
                        // 0.25 and the outgoing one at 0.75. Past the duration, the effect is
                        // completed and cleared.
                        mVGLSurfaceView.updateTransitionProgress((float) transition / filter.getDuration());
                        // 转场图层alpha、player音量调整
                        float tali = (float) (filter.getDuration() - transition) / filter.getDuration();
                        mPlayers[mTransitionPlayer].setVolume((1 - tali) * mVolume);
                        mPlayers[(mTransitionPlayer + 1) % 2].setVolume(tali * mVolume);
                    } else if (transition > filter.getDuration()) {
                        mVGLSurfaceView.updateTransitionProgress(1.0f);
                        mVGLSurfaceView.setTransition(-1, false);
                    }
                }
            }
        }
    }

    private class PlayerVideoListener implements VideoListener {
        private int index;
        private String name;

        PlayerVideoListener(int index, String name) {
            this.index = index;
            this.name = name;
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
        }

        @Override
        public void onRenderedFirstFrame() {
        }
    }

    private class PlayerEventListener implements Player.EventListener {
        private String name;
        private int player;

        PlayerEventListener(int player, String name) {
            this.player = player;
            this.name = name;
        }

        /**
         * Both players report here. IDLE and BUFFERING clear isPlaying only when they come from
         * the playing player, so the background player's preparation does not mark playback as
         * stopped.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case SimpleExoPlayer.STATE_IDLE:
                    if (player == PLAYING_PLAYER) {
                        isPlaying = false;
                    }
                    break;
                case SimpleExoPlayer.STATE_BUFFERING:
                    if (player == PLAYING_PLAYER) {
                        isPlaying = false;
                    }
                    break;
                case SimpleExoPlayer.STATE_READY:
                    // 播放器可以立即从当前位置开始播放
                    // 播放、暂停都会走到此：触发播放就绪回调！
                    if (!mPrepared) {
                        if (mEditorListener != null) {
                            mEditorListener.onPlayPrepared();
                            mPrepared = true;
                        }
                    }
                    // seek完成后play_state变成ready，据此判断seek完成
                    if (isSeeking) {
                        isSeeking = false;
                        if (mEditorListener != null) {
                            Logger.i(TAG, "onSeekCompleted----->seek完毕");
                            mEditorListener.onSeekCompleted();
                        }
                    }
                    // READY with playWhenReady clears the prepared slot of PLAYING_PLAYER,
                    // whichever player sent the event, reports onPlayStart only for clip 0, and
                    // gives the next clip to the idle player.
                    if (playWhenReady) { // 播放
                        isPlaying = true;
                        mPreparedClip[PLAYING_PLAYER] = -1;
                        // 开始播放时将prepareClip置为无效值
                        if (mEditorListener != null && PLAYING_CLIP == 0) {
                            mEditorListener.onPlayStart(playbackState);
                        }
                        mVGLSurfaceView.requestRender();
                        prepareNextPlayer();
                    }
                    break;
                case SimpleExoPlayer.STATE_ENDED:
                    onClipPlayEnd(playbackState);
                    break;
            }
        }

        /**
         * Builds a log message from the error type; only the type itself is passed on to the
         * listener.
         */
        @Override
        public void onPlayerError(ExoPlaybackException exception) {
            String errorMsg = "";
            switch (exception.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    errorMsg = name + " Media source exception " + exception.getSourceException();
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    errorMsg = name + " Decode exception " + exception.getRendererException();
                    break;
                default:
                    errorMsg = name + " other exception" + exception.getUnexpectedException();
                    break;
            }
            Log.e(TAG, this.name + " onPlayerError: " + errorMsg);

            isPlaying = false;
            if (mEditorListener != null) {
                mEditorListener.onPlayError(exception.type);
            }
        }

        /**
         * Both requested and adjusted seeks set isSeeking, so the next STATE_READY reports
         * onSeekCompleted. Automatic transitions need nothing, since each player is prepared with
         * a single clip source.
         */
        @Override
        public void onPositionDiscontinuity(int reason) {
            switch (reason) {
                case Player.DISCONTINUITY_REASON_AUTO_TRANSITION:
                    break;
                case SimpleExoPlayer.DISCONTINUITY_REASON_SEEK:
                    isSeeking = true;
                    Logger.d(TAG, "onPositionDiscontinuity-->seekProcessing");
                    break;
                case SimpleExoPlayer.DISCONTINUITY_REASON_SEEK_ADJUSTMENT:
                    isSeeking = true;
                    Logger.d(TAG, "onPositionDiscontinuity-->无法seek到请求位置或者seek的位置不精准");
                    break;
            }
        }

        @Override
        public void onSeekProcessed() {
            isSeeking = true;
        }

        /**
         * Runs when a player reaches STATE_ENDED. On the last clip it only reports the end.
         * Otherwise the finished player is stopped and the roles swap. After a transition, the
         * other player is already playing the next clip, so only the indexes change. In plain
         * playback, startPlayer starts the prepared clip; while paused, nothing advances.
         */
        private void onClipPlayEnd(int playbackState) {
            synchronized (mPingPong) {
                if (PLAYING_CLIP == mMediaSources.size() - 1) {
                    isPlaying = false;
                    if (mEditorListener != null) {
                        mEditorListener.onPlayEnd(playbackState);
                    }
                } else {
                    mPlayers[PLAYING_PLAYER].stop(true);
                    // 关闭转场采样
                    if (isInTransition.compareAndSet(true, false)) {
                        mVGLSurfaceView.setTransitionLink(true);
                        // 分镜间转场播放结束
                        mTransitionIndex = PLAYING_CLIP;
                        mVGLSurfaceView.updateTransitionProgress(1.0f);
                        mVGLSurfaceView.setTransition(-1, false);
                        transitionStartFromUI = false;
                        // Example: clip 1 ends on player 0 while clip 2 already plays on player 1.
                        // Player 0 prepares clip 3, unless mTransitionLoop is set, and the pair
                        // becomes player 1 with clip 2. needTransitionEnd then has the frame
                        // listener report the end of the transition for clip 1.
                        int preparePrepareClip = PLAYING_CLIP + 2;
                        if (preparePrepareClip < mClips.size() && !mTransitionLoop) {
                            preparePlayer(PLAYING_PLAYER, preparePrepareClip);
                        }
                        PLAYING_PLAYER = (PLAYING_PLAYER + 1) % 2;
                        PLAYING_CLIP = (PLAYING_CLIP + 1) % mClips.size();
                        switchPlayer(PLAYING_PLAYER, PLAYING_CLIP);
                        needTransitionEnd = true;
                    } else if (isPlaying) {
                        PLAYING_PLAYER = (PLAYING_PLAYER + 1) % 2;
                        PLAYING_CLIP = (PLAYING_CLIP + 1) % mClips.size();
                        startPlayer(PLAYING_PLAYER, PLAYING_CLIP);
                    }
                }
            }
        }

        /**
         * Skipped on the last clip and during a transition, where startTransition has already
         * given the other player its clip.
         */
        private void prepareNextPlayer() {
            synchronized (mPingPong) {
                if (PLAYING_CLIP >= mClips.size() - 1) return;
                if (isInTransition.get()) return;
                int player = (PLAYING_PLAYER + 1) % 2;
                int clip = (PLAYING_CLIP + 1) % mClips.size();
                preparePlayer(player, clip);
            }
        }

    }
}
