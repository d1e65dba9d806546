/*
 * Keeps an ordered array of clips as an editable timeline and plays it through a two-player
 * wrapper, a background music player and a GL surface view. Each structural edit rebuilds mClips
 * on the calling thread, then setPlayerSource hands the new list to the player thread and waits up
 * to two seconds. Player and music calls are posted to one Looper through runOnPlayerThread, where
 * a 30 ms polling task copies position and clip index into fields that the getters read.
 * TimePosition maps a timeline time to a clip index and an in-clip offset, allowing for play speed
 * and head transitions. init must run before anything can be posted, and until onPlayPrepared
 * fires, isInited stays false and most playback calls return -1.
 */
package com.galviza.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.PlaybackParameters;
import com.galviza.Clip;
import com.galviza.IEditor;
import com.galviza.IEditorListener;
import com.galviza.IEditorTransitionListener;
import com.galviza.LannetroEditorConfig;
import com.galviza.effect.bg.AnimatedBackground;
import com.galviza.filter.AnimationFilter;
import com.galviza.filter.EffectSDKVideoProcessor;
import com.galviza.filter.StickerFilter;
import com.galviza.filter.TransitionFilter;
import com.galviza.filter.VideoFilter;
import com.galviza.utils.Logger;
import com.galviza.utils.RotateHelper;
import com.galviza.utils.SerializationUtils;
import com.galviza.view.LannetroFilterDoubleGLSurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements IEditor. The structural clip edits and setMediaSources are synchronized on this
 * instance; playback, filter and background calls are not.
 */
public class LannetroEditor implements IEditor {

    private final String TAG = LannetroEditor.class.getName();
    //视频分段集合
    private Clip[] mClips;
    //Editor监听器
    private final IEditorListener mEditorListener;
    //转场监听器
    private IEditorTransitionListener mTransitionListener;

    /**
     * Set true only by the wrapped onPlayPrepared callback and false again in onDestroy. It gates
     * play, pause, resume, stop, setVolume, setSpeed, the position getters and the work done by
     * the polling task.
     */
    private final AtomicBoolean isInited = new AtomicBoolean(false);
    //上下文对象
    private Context mContext;
    //渲染View
    private LannetroFilterDoubleGLSurfaceView mVGLSurfaceView;
    //背景音乐播放器
    private BGMusicPlayer mMusicPlayer;
    /**
     * Created in the constructor over the initial clip list. Its players are built later on the
     * player thread, after init, and the field is nulled on the player thread during onDestroy.
     */
    private DoublePlayers mPlayers;
    //播放器工作线程的Looper
    private Looper mPlayersLooper;
    //Looper下的 Handler，用于向当前Looper的MessageQueue发送消息
    private Handler mPlayersHandler;
    private Random mRandom;
    //当前播放位置
    private long mPosition;
    //当前最大播放可播时长
    private long mMaxPlayDuration;
    //整体时间轴上的播放时间
    private long mPlayPosition;
    //当前播放的分段索引
    private int mClipIndex;
    //背景音乐路径
    private String musicPath;
    /**
     * Offset into the music track that lines up with timeline zero. Every music seek adds it:
     * resume, seek and seekMusicPlayer all pass timeline time plus this value.
     */
    private long musicStartTime;
    //背景音乐id
    private String musicId;
    /**
     * Defaults to 0.5. setBGMVolume updates it, and play and resume apply it again to the music
     * player.
     */
    private float musicVolume = 0.5f;

    /**
     * Last value passed to setVolume; it is read only when exporting to a file.
     */
    private float originVolume = 0.5f;

    /**
     * Cached playback parameters of the players. getSpeed fills it lazily and setSpeed clears it,
     * so the next getSpeed asks the player thread again.
     */
    private PlaybackParameters mPlaybackParameters;

    /**
     * Name of the colour filter chosen by selectColorFilter, kept even when no view is attached
     * and written into both exports.
     */
    private String colorBitmap;
    /**
     * -1 means no mark. getPlayTime records here the first in-clip position seen while still
     * inside a head transition, and the wrapped onTransitionEnd resets it to -1 for the next
     * transition.
     */
    private long mTransitionEndPosition = -1;

    //静态壁纸文件
    private String mBackgroundBitmap;
    //背景壁纸文件宽、高
    private int mBackgroundWidth;
    private int mBackgroundHeight;
    //是否开启背景模糊效果
    private boolean mEnableBlur;
    //动态壁纸
    private String mAnimBackground;
    //背景缩放比
    private float mBackgroundRate;
    //恢复播放时是否禁止跳回开头
    private boolean disableSeekWhenResume = false;
    //是否到达最大播放时长
    private boolean isReachMaxPlayTime;

    private int inTransCount = 0;
    private int mTransitionEndClip;
    private long lastRefreshPosition;

    /**
     * 构造方法
     *
     * @param clips    分段集合
     * @param context  上下文
     * @param listener 监听器
     */
    public LannetroEditor(Clip[] clips, Context context, IEditorListener listener) {
        mClips = SerializationUtils.clone(clips);
        // Wraps the caller's listener so the editor can update its own state (init flag,
        // transition mark, music, animated background) before forwarding. DoublePlayers and the
        // polling task call this wrapper, not the caller's listener.
        mEditorListener = new IEditorListener() {
            @Override
            public void onTransitionEnd(Clip clipFrom, int index) {
                // Clearing the mark lets getPlayTime record a new transition start position the
                // next time a clip with a head transition is entered.
                mTransitionEndPosition = -1;
                if (mTransitionListener != null) {
                    mTransitionListener.onTransitionEnd(clipFrom, index);
                }
            }

            @Override
            public void onTransitionStart(Clip clipTo, int index) {
                inTransCount = 0;
                // The transition start is posted to the players, but the caller's transition
                // listener is called at once on the callback thread, so it can run before the
                // players react.
                runOnPlayerThread(() -> {
                    if (mPlayers != null) {
                        mPlayers.startTransition();
                    }
                });
                if (mTransitionListener != null) {
                    mTransitionListener.onTransitionStart(clipTo, index);
                }
            }

            @Override
            public void onPlayError(int errorCode) {
                listener.onPlayError(errorCode);
            }

            @Override
            public void onPlayStart(int index) {
                listener.onPlayStart(index);
            }

            @Override
            public void onPlayPrepared() {
                // This is the only place that sets the init flag. Play, pause, seek and the
                // polling task stay inactive until the players report prepared.
                isInited.set(true);
                listener.onPlayPrepared();
            }

            @Override
            public void onPlayEnd(int index) {
                // Music is stopped on the player thread. The caller's onPlayEnd and the background
                // stop below run on the callback thread without waiting for it.
                runOnPlayerThread(() -> {
                    if (mMusicPlayer != null && musicPath != null) {
                        mMusicPlayer.stop();
                    }
                });
                listener.onPlayEnd(index);
                // The animated background is stopped when a path is configured or when its
                // singleton reports state 8. The same test is used in pause and onDestroy.
                if (!TextUtils.isEmpty(mAnimBackground) || AnimatedBackground.getInstance().getState() == 8) {
                    AnimatedBackground.getInstance().stop();
                }
            }

            @Override
            public void onPlayState(boolean isPlaying) {
                listener.onPlayState(isPlaying);
            }

            @Override
            public void onSeekCompleted() {
                if (listener != null) {
                    listener.onSeekCompleted();
                }
            }
        };
        mContext = context;
        // Reads width, height and rotation from file metadata for clips that have neither
        // dimension set, before the players first see the list.
        for (Clip clip : mClips) {
            getVideoInfo(clip);
        }
        // The players receive a list view over the cloned array. Later edits replace mClips, and
        // setPlayerSource sends the new list.
        mPlayers = new DoublePlayers(context, mEditorListener, Arrays.asList(mClips));
        mRandom = new Random();
    }


    /**
     * 新增视频分段集合
     *
     * @param fromIndex 新增分段下标
     * @param clip      需要新增的分段Clip对象
     * @return 执行的结果: 0为成功；其他结果为失败
     */
    @Override
    public synchronized int addClip(Clip clip, int fromIndex) {
        // fromIndex may equal the current length, which appends the clip. A null clip or an
        // out-of-range index returns -1 with nothing changed.
        if (fromIndex < 0 ||
                fromIndex > mClips.length ||
                clip == null) {
            return -1;
        }
        // Runs before the insertion, so mClips[0] is still the old first clip. The new clip copies
        // that clip's scale and translation plus the editor's background settings. When the list
        // is empty nothing is copied.
        applyGlobalParamForClip(clip);
        List<Clip> clipList = new ArrayList<>(Arrays.asList(mClips));
        getVideoInfo(clip);
        clipList.add(fromIndex, clip);
        mClips = clipList.toArray(new Clip[0]);
        // Reloads the players and positions them on the inserted clip.
        setPlayerSource(fromIndex);
        return 0;
    }

    /**
     * 移动视频分段集合
     *
     * @param fromIndex 移动集合下标
     * @param toIndex   移动到集合下标
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public synchronized int moveClip(int fromIndex, int toIndex) {
        // Both indices must point at existing clips, since the move is a remove followed by an
        // insert.
        if (fromIndex < 0 ||
                fromIndex > mClips.length - 1 ||
                toIndex < 0 || toIndex > mClips.length - 1) {
            return -1;
        }
        if (toIndex == fromIndex) {
            return 0;
        }
        // Transitions that tie the clip to its current neighbours are removed before the move: the
        // one ending the previous clip, which enters this clip, and the one at this clip's own
        // tail. removeTransitionFilter also clears the head flag on the following clip.
        if (fromIndex > 0 && mClips[fromIndex - 1].isTailHasTransition()) {
            removeTransitionFilter(fromIndex - 1, null);
        }
        if (mClips[fromIndex].isTailHasTransition()) {
            removeTransitionFilter(fromIndex, null);
        }
        List<Clip> clipList = new ArrayList<>(Arrays.asList(mClips));
        Clip moveClip;
        try {
            // The moved entry is a deepCopy whose head-transition fields are reset to no
            // transition, length 0 and speed 1. This also covers a head flag left on the clip when
            // the previous clip's tail flag was already clear.
            moveClip = mClips[fromIndex].deepCopy();
            if (moveClip.isHeadHasTransition()) {
                moveClip.setHeadHasTransition(false);
                moveClip.setTransitionDuration(0);
                moveClip.setTransitionPlaySpeed(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // toIndex is read against the list after the removal. For example, moving 0 to 2 in [A, B,
        // C] removes A to give [B, C], then inserts it to give [B, C, A].
        clipList.remove(fromIndex);
        clipList.add(toIndex, moveClip);
        mClips = clipList.toArray(new Clip[0]);
        setPlayerSource(toIndex);
        return 0;
    }

    /**
     * 修改指定分段的开始时间和时长
     *
     * @param startTime 分段开始时间
     * @param duration  分段时长
     * @param clipIndex 分段下标
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public synchronized int modifyClip(long startTime, long duration, int clipIndex) {
        if (clipIndex < 0 || clipIndex > mClips.length - 1) {
            return -1;
        }
        // Start and duration are in the clip's source time and are stored exactly as given.
        mClips[clipIndex].setStartTime(startTime);
        mClips[clipIndex].setDuration(duration);
        //转场Filter始终位于分段尾部
        for (VideoFilter filter : mClips[clipIndex].getVideoFilters()) {
            // Keeps the transition filter ending at the new tail. For example, a new duration of
            // 5000 with an 800 ms transition filter moves its start to 4200.
            if (filter.getType() == 5) {
                filter.setStartTime(mClips[clipIndex].getDuration() - filter.getDuration());
            }
        }
        setPlayerSource(clipIndex);
        return 0;
    }

    /**
     * 删除某一段并且删除多余的转场
     *
     * @param clipIndex 删除的分段下标
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public synchronized int removeClip(int clipIndex) {
        if (clipIndex < 0 || clipIndex > mClips.length - 1) {
            return -1;
        }
        List<Clip> clips = new ArrayList<>(Arrays.asList(mClips));
        //如果删除的是最后一段，默认播放前一段，否则就播放下一段
        int seekToIndex = (clipIndex == mClips.length - 1) ? clipIndex - 1 : clipIndex;
        // When the removed clip handed a transition to its successor, the successor's
        // head-transition fields are reset, because the transition entering it goes away with this
        // clip.
        if (mClips[clipIndex].isTailHasTransition() && //当前段尾部拥有转场
                clipIndex < mClips.length - 1) {//非最后一段,后一段的头部要修改
            mClips[clipIndex + 1].setHeadHasTransition(false);
            mClips[clipIndex + 1].setTransitionDuration(0);
            mClips[clipIndex + 1].setTransitionPlaySpeed(1);
        }
        clips.remove(clipIndex);
        mClips = clips.toArray(new Clip[0]);
        // Blanks the view before the players load the shortened list.
        if (mVGLSurfaceView != null){
            mVGLSurfaceView.clearScreen();
        }
        setPlayerSource(seekToIndex);
        return 0;
    }

    /**
     * 切分当前视频集上标记的片段
     *
     * @param clipIndex 切的片段的下表
     * @param clipPos   切点时间
     * @return 0 成功 -1 失败 执行结果 0为成功；其他结果为失败
     */
    @Override
    public synchronized int addSplit(int clipIndex, long clipPos) {
        if (clipIndex < 0 ||
                clipIndex > mClips.length - 1) {
            return -1;
        }
        // clipPos arrives as played time. Multiplying by a positive speed turns it into source
        // time: a cut at 2000 ms on a speed-1.5 clip becomes 3000 ms into the clip. With a speed
        // of zero or less the value is used unchanged.
        float speed = mClips[clipIndex].getPlaySpeed();
        if (speed > 0) {
            clipPos *= speed;
        }
        // A cut exactly at the clip end passes this check and produces a second part of length
        // zero.
        if (clipPos > mClips[clipIndex].getDuration()) {
            return -1;
        }

        Clip orig = mClips[clipIndex];
        Clip slice;
        try {
            // The second part starts as a deepCopy of the original and moves its start forward by
            // the cut. For example, start 1000, duration 6000 and a cut at 3000 give a part
            // starting at 4000 and lasting 3000.
            slice = orig.deepCopy();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        slice.setStartTime(orig.getStartTime() + clipPos);
        slice.setDuration(orig.getDuration() - clipPos);
        List<VideoFilter> slicedFilters = slice.getVideoFilters();
        for (VideoFilter filter : slicedFilters) {
            //后一段的转场Filter重新定位到其尾部
            if (filter.getType() == 5) {
                // The tail position uses the slice's own transition duration. With a slice of 3000
                // and a transition of 500, the filter starts at 2500.
                filter.setStartTime(slice.getDuration() - slice.getTransitionDuration());
            }
            //结束时间超过切点的普通filter从后一段的开头重新计算
            if (filter.getType() != 5
                    && filter.getStartTime() + filter.getDuration() > clipPos) {
                // In the second part, a filter that crosses the cut keeps only the piece after it
                // and restarts at 0. A filter at 2000 lasting 2000 with a cut at 3000 becomes
                // start 0, duration 1000. Filters ending before the cut keep their old times.
                filter.setDuration(filter.getStartTime()
                        + filter.getDuration() - clipPos);
                filter.setStartTime(0);
            }
        }

        List<VideoFilter> origFilters = orig.getVideoFilters();
        for (VideoFilter filter : origFilters) {
            if (filter.getType() != 5 &&
                    ((filter.getStartTime() + filter.getDuration()) > clipPos)) {
                // In the first part, filters that cross the cut are shortened to end at it. A
                // filter at 2000 lasting 2000 with a cut at 3000 keeps a duration of 1000.
                filter.setDuration(clipPos - filter.getStartTime());
            }
        }
        orig.setDuration(clipPos);
        List<VideoFilter> tempList = new ArrayList<>();
        //前一段尾部的转场Filter已经失去意义需要移除
        List<VideoFilter> fromFilters = orig.getVideoFilters();
        for (VideoFilter fromFilter : fromFilters) {
            if (fromFilter.getType() == 5) {
                tempList.add(fromFilter);
            }
        }
        if (tempList.size() > 0) {
            fromFilters.removeAll(tempList);
        }
        // The first part no longer ends in a transition. Its transition duration is kept only when
        // it still receives a transition at its head.
        orig.setTailHasTransition(false);
        if (!orig.isHeadHasTransition()) {
            orig.setTransitionDuration(0);
        }
        // The second part begins right at the cut, so no transition enters it.
        slice.setHeadHasTransition(false);
        slice.setTransitionDuration(0);

        // The list is rebuilt as the prefix, the two parts, then the suffix after the original
        // index.
        List<Clip> clipList = new ArrayList<>(Arrays.asList(mClips).subList(0, clipIndex));
        clipList.add(orig);
        clipList.add(slice);
        clipList.addAll(Arrays.asList(mClips)
                .subList(clipIndex + 1, mClips.length));
        mClips = clipList.toArray(new Clip[0]);
        // Clips that already have a width or height return at once, so only clips with no
        // dimensions read their file.
        for (Clip clip : mClips) {
            getVideoInfo(clip);
        }
        // Playback is positioned on the second part, which starts at the cut.
        setPlayerSource(clipIndex + 1);
        return 0;
    }

    /**
     * 移除指定的split
     *
     * @param preIndex  平衡分割的前段分段的index
     * @param postIndex 平衡分割的后段分段的index
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public synchronized int removeSplit(int preIndex, int postIndex) {
        if (preIndex < 0 ||
                preIndex > mClips.length - 1 ||
                postIndex < 0 ||
                postIndex > mClips.length - 1) {
            return -1;
        }
        Clip preClip = mClips[preIndex];
        Clip postClip = mClips[postIndex];
        //如果是连续的两段便可进行平衡--合并
        if (postIndex == preIndex + 1) {
            // Only adjacent parts of the same source whose source ranges touch can be merged. For
            // example, a part at 1000 lasting 3000 can merge with one starting at 4000, but not
            // with one starting at 4500.
            if (!preClip.getSource().equals(postClip.getSource())) {
                return -1;
            } else if (preClip.getStartTime() + preClip.getDuration() !=
                    postClip.getStartTime()) {
                return -1;
            }
            // From here on, preClip's duration is the merged length, and the filter offsets below
            // depend on it.
            preClip.setDuration(preClip.getDuration() + postClip.getDuration());
            List<VideoFilter> preFilters = preClip.getVideoFilters();
            List<VideoFilter> postFilters = postClip.getVideoFilters();

            List<VideoFilter> tempList = new ArrayList<>();
            for (VideoFilter preFilter : preFilters) {
                //前段的转场在合并后已经无效，抛弃
                if (preFilter.getType() == 5
                ) {
                    tempList.add(preFilter);
                }
            }
            if (tempList.size() > 0) {
                preFilters.removeAll(tempList);
            }

            for (VideoFilter postFilter : postFilters) {
                // Type-2 filters of the second part move by the first part's original length,
                // which is the merged duration minus the second part's duration. With parts of
                // 3000 and 2000, a filter at 500 moves to 3500.
                if (postFilter.getType() == 2) {
                    postFilter.setStartTime(postFilter.getStartTime()
                            + preClip.getDuration() - postClip.getDuration());
                    // With both speeds positive, the filter's duration is rescaled by postSpeed /
                    // preSpeed. A 1000 ms filter from a speed-2 part becomes 2000 in a speed-1
                    // part.
                    if (postClip.getPlaySpeed() > 0 && preClip.getPlaySpeed() > 0) {
                        long newDuration = (long) (postFilter.getDuration()
                                * postClip.getPlaySpeed() / preClip.getPlaySpeed());
                        postFilter.setDuration(newDuration);
                    }
                    // The filter object itself is attached to the merged clip. Filters of the
                    // second part that are neither type 2 nor type 5 are not carried over and
                    // leave with it.
                    preClip.addVideoFilter(postFilter);
                }

                if (postFilter.getType() == 5) {
                    // The second part's tail transition is placed at the merged tail and added as
                    // a deepCopy. If the copy fails, the error is logged and the merged clip has
                    // no tail transition filter.
                    postFilter.setStartTime(preClip.getDuration() -
                            postFilter.getDuration());
                    VideoFilter newFilter = null;
                    try {
                        newFilter = postFilter.deepCopy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (newFilter != null) {
                        preClip.addVideoFilter(newFilter);
                    }
                }
            }
            postClip.setPlaySpeed(preClip.getPlaySpeed());
            List<Clip> seriesNew = new ArrayList<>(Arrays.asList(mClips));
            // Only the second part leaves the list. The first part's object, now holding the
            // merged range, stays at preIndex.
            seriesNew.remove(postIndex);
            mClips = seriesNew.toArray(new Clip[0]);
            setPlayerSource(preIndex);
            return 0;
        }
        // Parts that are not adjacent are never merged.
        return -1;
    }


    /**
     * 为每个段落添加一个Filter
     *
     * @param videoFilter filter实例对象
     * @param startTime   开始时间 毫秒值
     * @param endTime     结束时间 毫秒值
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public int addVideoFilterAtTime(VideoFilter videoFilter,
                                    long startTime, long endTime) {
        // Both timeline times are mapped to a clip index and an in-clip offset. A time past the
        // end of the last clip maps to index -1 and the call is refused.
        TimePosition startPos = new TimePosition(startTime);
        TimePosition endPos = new TimePosition(endTime);
        int startClipIndex = startPos.getIndex();
        long startClipPos = startPos.getOffset();
        int endClipIndex = endPos.getIndex();
        long endClipPos = endPos.getOffset();
        if (startClipIndex < 0 || endClipIndex < 0
                || startClipPos < 0 || endClipPos < 0
                || endClipIndex < startClipIndex) {
            return -1;
        }
        // The index-based overload gives each spanned clip its own copy of the filter.
        return addVideoFilters(videoFilter, startClipIndex, startClipPos,
                endClipIndex, endClipPos);
    }

    /**
     * 将背景音乐暂停
     *
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public int pauseMusicPlayer() {
        // Returns 0 at once. The pause runs later on the player thread, and nothing runs at all if
        // init has not created the player handler.
        runOnPlayerThread(() -> {
            if (mMusicPlayer != null) {
                mMusicPlayer.pause();
            }
        });
        return 0;
    }

    /**
     * 删除指定的转场Filter
     *
     * @param clipIndex        添加转场的分段索引
     * @param transitionFilter 转场对象
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public int removeTransitionFilter(int clipIndex, String transitionFilter) {
        // Every type-5 filter on the clip is removed, not only one matching an id.
        if (mClips == null || clipIndex < 0 || clipIndex > mClips.length - 1) {
            return -1;
        }
        List<VideoFilter> transitionFilterList = new ArrayList<>();
        List<VideoFilter> fromFilters = mClips[clipIndex].getVideoFilters();
        for (VideoFilter fromFilter : fromFilters) {
            if (fromFilter.getType() == 5) {
                transitionFilterList.add(fromFilter);
            }
        }
        if (transitionFilterList.size() > 0) {
            fromFilters.removeAll(transitionFilterList);
        }
        //删除了前段结尾的转场就必须将此转场标志位置为false，转场时长置为0
        mClips[clipIndex].setTailHasTransition(false);
        mClips[clipIndex].setTransitionDuration(0);

        // For the last clip only its own tail is cleared, since no clip follows.
        if (clipIndex < mClips.length - 1) {
            //非最后一段，后一段头部的转场标志位也需要置为false
            mClips[clipIndex + 1].setHeadHasTransition(false);
            //后段尾部如果已经不存在转场了，必须将转场时长归0
            if (!mClips[clipIndex + 1].isTailHasTransition()) {
                mClips[clipIndex + 1].setTransitionDuration(0);
            }
        }
        return 0;
    }

    /**
     * 从所有分段中删除与指定对象相等的Filter
     *
     * @param index       未使用
     * @param videoFilter 需要删除的Filter
     */
    @Override
    public void removeFilter(int index, VideoFilter videoFilter) {
        // Matches are collected first and removed after the scan, so the filter list is not
        // changed while it is being iterated. Only type-2 filters are compared with equals.
        if (mClips == null) {
            return;
        }
        for (Clip clip : mClips) {
            List<VideoFilter> filters = clip.getVideoFilters();
            List<VideoFilter> removeList = new ArrayList<>();
            for (VideoFilter filter : filters) {
                if (filter.getType() == 2 && filter.equals(videoFilter)) {
                    removeList.add(filter);
                }
            }
            if (removeList.size() > 0) {
                filters.removeAll(removeList);
            }
        }
    }

    /**
     * 恢复播放
     *
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public int resume() {
        if (!isInited.get()) {
            return -1;
        }
        // Once the max play time has been reached, resume starts again from 0, unless
        // updateFlag(true) turned this off.
        if (!disableSeekWhenResume && isReachMaxPlayTime) {
            seek(0);
            isReachMaxPlayTime = false;
        }
        if (mPlayers == null) {
            return -1;
        }
        // Position and clip index are refreshed from the players before the music resumes, so
        // getPlayTime returns the current timeline time that the music is synced to.
        runOnPlayerThread(() -> {
            mPlayers.resume();
            if (mMusicPlayer != null && this.musicPath != null) {
                mPosition = mPlayers.getPlayPosition();
                mClipIndex = mPlayers.getPlayWindowIndex();
                // The music target is the timeline time plus the music start offset. For example,
                // 4000 ms into the edit with a music start of 10000 seeks the music to 14000.
                mMusicPlayer.seek(getPlayTime() + musicStartTime);
                mMusicPlayer.setVolume(this.musicVolume);
                mMusicPlayer.resume();
            }
        });
        // Applies the animated background again. setAnimatedBackground returns early when the same
        // path is already running in state 8.
        if (!TextUtils.isEmpty(mAnimBackground)) {
            setAnimatedBackground(mAnimBackground);
        }
        return 0;
    }

    @Override
    public int seek(long position) {
        return seek(position, 0);
    }

    @Override
    public int seek(long position, int mode) {
        if (mClips == null) {
            return -1;
        }
        // Seeking exactly to the max play time marks it as reached, so the next resume starts from
        // 0. Any other position clears the mark.
        if (position == mMaxPlayDuration) {
            isReachMaxPlayTime = true;
        } else {
            isReachMaxPlayTime = false;
        }
        // A position past the end of the last clip maps to -1 and the seek is refused.
        int clipIndex = new TimePosition(position).getIndex();
        long clipPos = new TimePosition(position).getOffset();
        if (clipIndex < 0 || clipPos < 0) {
            return -1;
        }
        // _seekTo can still drop the request, for example before init or when the offset exceeds
        // the clip's source duration. The music seek below is posted either way.
        _seekTo(clipIndex, clipPos, mode);
        // Captured into a local so the posted task uses the value computed now, e.g. position 4000
        // with a music start of 10000 gives 14000.
        long seekToMusicTime = position + musicStartTime;
        runOnPlayerThread(() -> {
            if (mMusicPlayer != null && musicPath != null) {
                mMusicPlayer.seek(seekToMusicTime);
            }
        });
        return 0;
    }

    /**
     * seek到指定片段的位置，未实现
     *
     * @param clipIndex 片段index
     * @param clipPos   片段位置
     * @return 固定返回0
     */
    @Override
    public int seekTo(int clipIndex, long clipPos) {
        return 0;
    }

    /**
     * 停止播放
     *
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public int stop() {
        if (!isInited.get()) {
            return -1;
        }
        if (mPlayers == null) {
            return -1;
        }
        // Players and music stop together inside one task on the player thread.
        runOnPlayerThread(() -> {
            mPlayers.stop();
            if (mMusicPlayer != null && musicPath != null) {
                mMusicPlayer.stop();
            }
        });

        // Unlike pause, stop releases the animated background and forgets its path, so a later
        // play or resume does not bring it back.
        if (!TextUtils.isEmpty(mAnimBackground)) {
            AnimatedBackground.getInstance().release();
            mAnimBackground = null;
        }
        return 0;
    }

    /**
     * 调整画面摆放的位置
     *
     * @param partlyX 横向比例
     * @param partlyY 纵向比例
     */

    @Deprecated
    @Override
    public void setVideoScaleRatio(float partlyX, float partlyY) {
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setVideoScaleRatio(partlyX, partlyY);
        }
    }

    /**
     * 停止动画Filter，确定Filter的持续时间
     *
     * @param videoFilter 动画
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public int stopAnimationFilter(VideoFilter videoFilter) {
        // Stops the live animation in the view and tells the players that the UI animation has
        // ended, before the filter's length is measured.
        if (mVGLSurfaceView != null && mPlayers != null) {
            mVGLSurfaceView.setAnimation(0);
            mPlayers.setAnimationStartFromUI(false);
        }

        // The current clip and in-clip position mark where the animation ends.
        int curWinIndex = getCurrentWindowIndex();
        long curWindPos = getCurrentPlayPosition();

        if (mClips == null || curWinIndex < 0 || curWinIndex > mClips.length - 1) {
            return -1;
        }
        VideoFilter startFilter = null;
        int startIndex = 0;
        long startPos = 0;
        boolean isFind = false;
        // Scans clips 0 through the current one for a type-2 filter equal to the argument. The
        // break ends only that clip's inner scan, so a match in a higher clip index replaces an
        // earlier one.
        for (int i = 0; i <= curWinIndex; i++) {
            for (VideoFilter filter : mClips[i].getVideoFilters()) {
                if (filter.getType() == 2 &&
                        filter.equals(videoFilter)) {
                    isFind = true;
                    startFilter = filter;
                    // startIndex comes from the clip index stored on the filter, not from the loop
                    // counter.
                    startIndex = filter.getClipIndex();
                    startPos = filter.getStartTime();
                    break;
                }
            }
        }
        if (!isFind) {
            return -1;
        }
        // If playback has moved past the starting clip, the original filter runs to its clip's end
        // and a new filter with the same id and animation is added to each later clip up to the
        // current one. For example, a start at 2000 in a 5000-long clip 0, ending at 1500 in clip
        // 2, gives 3000 on clip 0, the full length on clip 1 and 1500 on clip 2.
        if (curWinIndex > startIndex) {
            startFilter.setDuration(mClips[startIndex].getDuration() - startPos);
            for (int i = startIndex + 1; i <= curWinIndex; i++) {
                VideoFilter newFilter = new AnimationFilter();
                newFilter.setStartTime(0);
                newFilter.setIndex(startFilter.getIndex());
                newFilter.setAnimationType(startFilter.getAnimationType());
                newFilter.setAnimation(startFilter.getAnimationType());
                newFilter.setClipIndex(i);
                if (i < curWinIndex) {
                    newFilter.setDuration(mClips[i].getDuration());
                } else {
                    newFilter.setDuration(curWindPos);
                }
                mClips[i].addVideoFilter(newFilter);
            }
            return 0;
        }
        // Same clip: the length is the current position minus the start, e.g. 1200 to 3400 gives
        // 2200.
        startFilter.setDuration(curWindPos - startPos);
        return 0;
    }

    @Override
    public String exportToJson() {
        // Exports only what the constructor takes. exportToJsonFile adds the music start, id and
        // volumes, the background sizes, the animated background and the max play duration.
        return new LannetroEditorConfig(musicPath, mBackgroundBitmap,
                colorBitmap, mEnableBlur, mBackgroundRate, mClips).exportJson();
    }

    @Override
    public void exportToJsonFile(String outFilePath, LannetroEditorConfig config) throws IOException {
        LannetroEditorConfig editorConfig = new LannetroEditorConfig(musicPath,
                mBackgroundBitmap, colorBitmap, mEnableBlur, mBackgroundRate, mClips);
        editorConfig.setBgMusicStartTime(musicStartTime);
        editorConfig.setBgMusicId(musicId);
        editorConfig.setBgMusicVolume(musicVolume);
        editorConfig.setOriginVolume(originVolume);
        editorConfig.setBackgroundBitmap(mBackgroundBitmap);
        editorConfig.setAnimBackground(mAnimBackground);
        editorConfig.setEnableBlur(mEnableBlur);
        editorConfig.setBackgroundWidth(mBackgroundWidth);
        editorConfig.setBackgroundHeight(mBackgroundHeight);
        editorConfig.setMaxPlayDuration(mMaxPlayDuration);
        if(config!= null){
            editorConfig.setRatioType(config.getRatioType());
            editorConfig.setOutputWidth(config.getOutputWidth());
            editorConfig.setOutputHeight(config.getOutputHeight());
            editorConfig.setBitRate(config.getBitRate());
        }
        String jsonStr = editorConfig.exportJson();
        // A missing file is logged and, like other IOExceptions, thrown to the caller. From config
        // only the output settings are taken.
        try (FileOutputStream out = new FileOutputStream(outFilePath)) {
            out.write(jsonStr.getBytes(StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 添加滤镜颜色Filter
     *
     * @param filterName 色调
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public int selectColorFilter(String filterName) {
        // The name is stored for export even when no view is attached, in which case -1 is
        // returned.
        colorBitmap = filterName;
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setColor(filterName);
            return 0;
        }
        return -1;
    }

    @Override
    @Deprecated
    public int selectColorFilter(String filterName, boolean isNextWindow) {
        return 0;
    }

    @Deprecated
    @Override
    public void stopColorFilter(int index) {
    }

    /**
     * 在当前分段添加转场Filter
     *
     * @param transitionName 转场类型
     * @param duration       转场时长
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public int selectTransitionFilter(int transitionName, long duration) {
        // Targets the clip now playing, which transitions into the next clip. The private overload
        // ignores the last clip, and it gives the filter a fresh UUID id.
        if (!isInited.get()) {
            return -1;
        }
        addTransitionFilter(getCurrentWindowIndex(), transitionName, duration);
        return 0;
    }

    @Override
    public int addTransitionFilter(int index, String filterID, int transitionName, long duration) {
        // index must leave a following clip to transition into, so the last clip cannot receive a
        // tail transition.
        if (mClips == null || index < 0 || index >= mClips.length - 1) {
            return -1;
        }

        // Existing transition filters on the clip are removed, so the new filter replaces any
        // earlier one.
        List<VideoFilter> transitionFilterList = new ArrayList<>();
        List<VideoFilter> fromFilters = mClips[index].getVideoFilters();
        for (VideoFilter fromFilter : fromFilters) {
            if (fromFilter.getType() == 5) {
                transitionFilterList.add(fromFilter);
            }
        }
        if (transitionFilterList.size() > 0) {
            fromFilters.removeAll(transitionFilterList);
        }

        VideoFilter videoFilter = new TransitionFilter();
        // Placed at the clip's tail in source time. For example, a 5000 ms clip with an 800 ms
        // transition starts the filter at 4200.
        videoFilter.setStartTime(mClips[index].getDuration() - duration);
        videoFilter.setDuration(duration);
        videoFilter.setTransitionModel(transitionName);
        videoFilter.setIndex(filterID);
        //给前一段添加转场filter
        mClips[index].addVideoFilter(videoFilter);
        mClips[index].setTailHasTransition(true);
        mClips[index].setTransitionDuration(duration);


        // The filter copies the next clip's source, start offset, size, translation, rotation and
        // scale. The next clip is marked with a head transition of the same length, which
        // getDuration, getClipPlayDuration and TimePosition subtract.
        if (index < mClips.length - 1) {
            //给前段的后一段添加特殊信息用于转场
            ///非最后一段才有后转场
            videoFilter.setTransitionFile(mClips[index + 1].getSource());
            videoFilter.setTransitionOffset(mClips[index + 1].getStartTime());
            videoFilter.setTransitionToWidth(mClips[index + 1].getWidth());
            videoFilter.setTransitionToHeight(mClips[index + 1].getHeight());
            videoFilter.setTransitionMinorTranslateX(mClips[index + 1].getTranslateX());
            videoFilter.setTransitionMinorTranslateY(mClips[index + 1].getTranslateY());
            videoFilter.setTransitionMinorRotation(mClips[index + 1].getRotation());
            videoFilter.setTransitionMinorScale(mClips[index + 1].getScale());
            mClips[index + 1].setHeadHasTransition(true);
            mClips[index + 1].setTransitionDuration(duration);
        }

        return 0;
    }

    /**
     * 添加显示动画Filter
     *
     * @param transitionName 动画类型
     * @return 新建的动画Filter，失败返回null
     */
    @Override
    public VideoFilter selectAnimationFilter(int transitionName) {
        // Creates a zero-length animation filter at the current in-clip position.
        // stopAnimationFilter later finds it with equals and sets its real duration.
        int curWinIndex = getCurrentWindowIndex();
        if (mClips == null || curWinIndex < 0 || curWinIndex > mClips.length - 1) {
            return null;
        }
        if (mVGLSurfaceView != null && mPlayers != null) {
            // The view starts showing the animation at once, before any duration is known.
            mVGLSurfaceView.setAnimation(transitionName);
            mPlayers.setAnimationStartFromUI(true);
        }
        VideoFilter videoFilter = new AnimationFilter();
        videoFilter.setStartTime(getCurrentPlayPosition());
        // Each call gets a fresh UUID id. The continuation filters made by stopAnimationFilter
        // reuse it.
        videoFilter.setIndex(UUID.randomUUID().toString());
        videoFilter.setAnimationType(transitionName);
        videoFilter.setAnimation(transitionName);
        videoFilter.setClipIndex(curWinIndex);
        videoFilter.setDuration(0);
        mClips[curWinIndex].addVideoFilter(videoFilter);
        return videoFilter;
    }


    @Override
    @Deprecated
    public VideoFilter selectAnimationFilter(int transitionName,boolean isNextWindow) {
        return null;
    }


    @Override
    public void updateAnimation(){
    }


    /**
     * 设置恢复播放时是否禁止跳回开头
     *
     * @param disable 打开、关闭开关
     */
    @Override
    public void updateFlag(boolean disable) {
        this.disableSeekWhenResume = disable;
    }

    /**
     * 设置转场监听器
     *
     * @param transitionListener 转场监听器，为null时关闭转场循环
     */
    @Override
    public void setTransitionListener(IEditorTransitionListener transitionListener) {
        mTransitionListener = transitionListener;
        // The listener is stored even when the players are gone. A non-null listener turns on the
        // players' transition loop, and null turns it off.
        if (null == mPlayers) {
            return;
        }
        if (transitionListener == null) {
            mPlayers.setTransitionLoop(false);
        } else {
            mPlayers.setTransitionLoop(true);
        }
    }

    @Override
    public void prepareTransition(Clip nextClip, long position) {
    }

    /**
     * 添加背景音乐
     *
     * @param musicPath      音乐路径
     * @param musicStartTime 开始时间
     * @param musicId        音乐id
     */
    @Override
    public void setBGMusic(String musicPath, long musicStartTime, String musicId) {
        this.musicPath = musicPath;
        this.musicStartTime = musicStartTime;
        this.musicId = musicId;
        if (mClips != null && mClips.length > 0) {
            // Stored on the first clip so the export carries the music. Nothing is stored when the
            // clip list is empty.
            mClips[0].setMusicSource(musicPath);
        }
        // On the first call the music player is created on the player thread with fixed volumes of
        // 0.5. Later calls stop it and swap the path, volume and start time. Playback starts again
        // only through play, startMusicPlayer or the next source reload.
        runOnPlayerThread(() -> {
            if (mMusicPlayer == null) {
                mMusicPlayer = new BGMusicPlayer(mContext, this.musicPath,
                        this.musicStartTime, musicId, 0.5f, 0.5f);
            } else {
                mMusicPlayer.stop();
                mMusicPlayer.setMusicPath(this.musicPath);
                mMusicPlayer.setVolume(this.musicVolume);
                mMusicPlayer.setMusicStartTime(musicStartTime);
            }
        });
    }

    /**
     * 返回背景音乐路径
     *
     * @return 音乐路径
     */
    @Override
    public String getBGMusic() {
        return this.musicPath;
    }

    /**
     * 设置背景音乐音量
     *
     * @param volume 音乐默认音量
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public int setBGMVolume(float volume) {
        // musicVolume is written here on the player thread and again below on the calling thread.
        runOnPlayerThread(() -> {
            if (mMusicPlayer != null) {
                mMusicPlayer.setMusicVolume(volume);
                mMusicPlayer.setVolume(volume);
                musicVolume = volume;
            }
        });
        if (mClips != null) {
            musicVolume = volume;
            // The volume is recorded on the first clip, so the exported clip list carries it.
            mClips[0].setMusicVol(volume);
        }
        return 0;
    }

    /**
     * 设置原音
     *
     * @param volume 音频默认音量
     * @return 执行方法 0为成功；其他结果为失败
     */
    @Override
    public int setVolume(float volume) {
        if (!isInited.get()) {
            return -1;
        }
        if (mPlayers == null) {
            return -1;
        }
        // The players' volume is changed on the player thread. The clip record below is updated on
        // the calling thread.
        runOnPlayerThread(() -> {
            if (mPlayers != null) {
                mPlayers.setVolume(volume);
            }
        });
        if (mClips != null) {
            // Only the clip under the play head, taken from the polled index, records the
            // original-audio volume. The other clips keep theirs.
            if (mClipIndex >= 0 && mClipIndex < mClips.length) {
                mClips[mClipIndex].setVolume(volume);
            }
        }
        originVolume = volume;
        return 0;
    }

    /**
     * 停止播放背景音乐
     *
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public int stopMusicPlayer() {
        runOnPlayerThread(() -> {
            if (mMusicPlayer != null) {
                mMusicPlayer.stop();
            }
        });
        return 0;

    }

    /**
     * 开始播放背景音乐
     */
    @Override
    public void startMusicPlayer() {
        // The music player is started and then told to play, in that order, on the player thread.
        runOnPlayerThread(() -> {
            if (mMusicPlayer != null) {
                mMusicPlayer.startMusicPlayer();
                mMusicPlayer.play();
            }
        });
    }

    /**
     * 从指定时间点开始播放背景音乐
     *
     * @param startTime 音乐开始播放的时间点
     */
    @Override
    public void startMusicPlayer(long startTime) {
        // The start time is set first, so playback begins from the given point.
        runOnPlayerThread(() -> {
            if (mMusicPlayer != null) {
                mMusicPlayer.setMusicStartTime(startTime);
                mMusicPlayer.startMusicPlayer();
                mMusicPlayer.play();
            }
        });
    }

    /**
     * 开始播放
     */
    @Override
    public int play() {
        if (!isInited.get()) {
            return -1;
        }
        // Everything runs on the player thread: the players start, the animated background is
        // applied again, and the music starts with the stored volume. The method returns 0 once
        // the task is posted.
        runOnPlayerThread(() -> {
            if (mPlayers == null) {
                return;
            }
            mPlayers.play();
            if (!TextUtils.isEmpty(mAnimBackground)) {
                setAnimatedBackground(mAnimBackground);
            }
            if (mMusicPlayer != null && musicPath != null) {
                mMusicPlayer.startMusicPlayer();
                mMusicPlayer.setVolume(musicVolume);
                mMusicPlayer.play();
            }
        });
        return 0;
    }

    /**
     * 暂停
     *
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public int pause() {
        if (!isInited.get()) {
            return -1;
        }
        final int[] result = {0};
        runOnPlayerThread(() -> {
            // The background animation and the music are paused before the players, inside the
            // same posted task.
            if (!TextUtils.isEmpty(mAnimBackground) ||
                    AnimatedBackground.getInstance().getState() == 8) {
                AnimatedBackground.getInstance().stop();
            }
            if (mMusicPlayer != null && musicPath != null) {
                if (result[0] == 0) {
                    mMusicPlayer.pause();
                }
            }
            if (mPlayers != null) {
                result[0] = mPlayers.pause();
            }

        });
        return result[0];
    }

    /**
     * 所有分段按播放速率计算的总时长
     */
    @Override
    public long getDuration() {
        // Sums each clip's played length: its duration over its speed, minus any head transition
        // over the same speed. Clips of 6000 at speed 1 and 4000 at speed 2 with a 1000 head
        // transition give 6000 + 2000 - 500 = 7500. Any speed of zero or less makes the result -1.
        long duration = 0;
        for (Clip clip : mClips) {
            float speed = clip.getPlaySpeed();
            if (speed <= 0) {
                return -1;
            } else {
                duration += (clip.getDuration() / speed);
                if (clip.isHeadHasTransition()) {
                    duration -= (clip.getTransitionDuration() / speed);
                }
            }

        }
        return duration;
    }

    /**
     * 当前分段内的播放点
     */
    @Override
    public long getCurrentPlayPosition() {
        if (mClips == null) {
            return -1;
        }
        if (mClipIndex < 0 || mClipIndex >= mClips.length) {
            return -1;
        }
        if (!isInited.get()) {
            return -1;
        }
        // Inside a clip entered by a transition, the transition length is subtracted once the
        // position passes it. With a 1000 transition, position 2500 reports 1500, while 800 is
        // reported unchanged.
        if (mClips[mClipIndex] != null && mClips[mClipIndex].isHeadHasTransition()
                && mPosition > mClips[mClipIndex].getTransitionDuration()) {
            return mPosition - mClips[mClipIndex].getTransitionDuration();
        }
        return mPosition;
    }

    /**
     * 整体时间轴上的当前播放时间
     */
    @Override
    public long getCurrentPlayTime() {
        if (mClips == null) {
            return -1;
        }
        if (mClipIndex < 0 || mClipIndex >= mClips.length) {
            return -1;
        }
        if (!isInited.get()) {
            return -1;
        }
        // This is the value the polling task last stored, so it can be up to about 30 ms old.
        return mPlayPosition;
    }

    /**
     * 当前播放的片段位置 index基准
     */
    @Override
    public int getCurrentWindowIndex() {
        if (!isInited.get()) {
            return -1;
        }
        // The polling task stores this index, so it lags the players by up to one 30 ms tick.
        return mClipIndex;
    }

    /**
     * 获取当前播放播放视频的速率
     */
    @Override
    public float getSpeed() {
        if (!isInited.get()) {
            return 1.0f;
        }

        // With nothing cached, the player thread is asked and this thread waits at most 30 ms. On
        // timeout 1.0 is returned, and a value that arrives later serves the next call.
        if (mPlaybackParameters == null) {
            final CountDownLatch latch = new CountDownLatch(1);
            runOnPlayerThread(() -> {
                if (mPlayers != null) {
                    PlaybackParameters parameters = mPlayers.getPlaybackParameters();
                    mPlaybackParameters = parameters;
                }
                latch.countDown();
            });
            try {
                latch.await(30, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, " getSpeed interrupted", e);
            }
        }
        return mPlaybackParameters != null ? mPlaybackParameters.speed : 1.0f;
    }

    /**
     * 获取指定段的速率
     *
     * @param clipIndex 指定段的速率
     * @return 播放速率
     */
    @Override
    public float getClipSpeed(int clipIndex) {
        if (clipIndex < 0 || clipIndex > mClips.length - 1) {
            return -1;
        }
        return mClips[clipIndex] != null ? mClips[clipIndex].getPlaySpeed() : -1;
    }

    /**
     * 加速播放
     *
     * @param clipIndex 指定段
     * @param speed     播放速率
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public int setSpeed(int clipIndex, float speed) {
        if (!isInited.get()) {
            return -1;
        }
        if (speed <= 0) {
            return -1;
        }
        if (mPlayers == null) {
            return -1;
        }
        // The players change speed at once, but only clipIndex records the new speed. The cached
        // parameters are cleared so getSpeed reads them again.
        runOnPlayerThread(() -> mPlayers.setSpeed(speed));
        mPlaybackParameters = null;
        if (!TextUtils.isEmpty(mAnimBackground)) {
            AnimatedBackground.getInstance().setSpeed(speed);
        }
        //如果指定段配置了转场，需要在转场的两段都进行speed设置
        if (mClips != null && clipIndex >= 0 && clipIndex < mClips.length) {
            mClips[clipIndex].setPlaySpeed(speed);
            // Both sides of a tail transition share one transition speed, which TimePosition uses
            // when computing the incoming clip's offset.
            if (mClips[clipIndex].isTailHasTransition() &&
                    clipIndex < mClips.length - 1) {
                mClips[clipIndex].setTransitionPlaySpeed(speed);
                mClips[clipIndex + 1].setTransitionPlaySpeed(speed);
            }
            return 0;
        }
        return -1;
    }

    /**
     * 快慢播放
     *
     * @param speed 播放速率
     */
    @Override
    public void setSpeed(float speed) {
        // Uses the clip index from the latest poll, so the call targets whichever clip was playing
        // at that tick.
        setSpeed(mClipIndex, speed);
    }

    /**
     * 获取所有段
     * @return 所有分段的副本
     */
    @Override
    public Clip[] getAllClips() {
        return SerializationUtils.clone(mClips);
    }

    /**
     * 更新列表
     *
     * @param clips  多段数据集合
     * @param isSeek 是否跳转
     */
    @Override
    public synchronized void setMediaSources(List<Clip> clips, boolean isSeek) {
        if (clips == null) {
            return;
        }
        Clip[] clipArr = clips.toArray(new Clip[0]);
        // Replaces the whole list and, in the posted task below, reloads the players from clip 0.
        mClips = SerializationUtils.clone(clipArr);
        for (Clip clip : mClips) {
            getVideoInfo(clip);
        }
        // Waits up to 2000 ms for the player thread, as setPlayerSource does, and returns after
        // the timeout even if the reload has not run.
        final CountDownLatch latch = new CountDownLatch(1);
        runOnPlayerThread(() -> {
            if (mPlayers != null) {
                mPlayers.setMediaSources(Arrays.asList(mClips), 0);
            }
            if (mMusicPlayer != null && musicPath != null) {
                mMusicPlayer.setMusicStartTime(musicStartTime);
                mMusicPlayer.startMusicPlayer();
            }
            latch.countDown();
        });
        try {
            latch.await(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "wait setMediaSource timeout", e);
        }
    }

    /**
     * 获取当前帧图像
     *
     * @return bitmap
     * @throws ExecutionException
     * @throws InterruptedException
     */
    @Override
    public Future<Bitmap> getCurrentFrame() throws ExecutionException, InterruptedException {
        // Returns null when no view is attached.
        if (mVGLSurfaceView != null) {
            return mVGLSurfaceView.getCurrentFrame();
        }
        return null;
    }

    /**
     * 将渲染输出到指定的SurfaceTexture
     *
     * @param surfaceTexture 渲染目标
     * @param width          宽
     * @param height         高
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public int attachToPlayer(SurfaceTexture surfaceTexture, int width, int height) {
        if (mVGLSurfaceView != null && surfaceTexture != null) {
            return mVGLSurfaceView.attachToPlayer(surfaceTexture, width, height);
        }
        Logger.e(TAG, "渲染SurfaceTexture不能为null");
        return -1;
    }

    /**
     * 解除与指定SurfaceTexture的绑定
     *
     * @param surfaceTexture 渲染目标
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public int detachFromPlayer(SurfaceTexture surfaceTexture) {
        if (mVGLSurfaceView != null) {
            return mVGLSurfaceView.detachFromPlayer(surfaceTexture);
        }
        return -1;
    }

    @Override
    public int enableBackgroundBlur(boolean enable) {
        return enableBackgroundBlur(enable, true);
    }

    /**
     * 开启或关闭背景模糊
     */
    @Override
    public int enableBackgroundBlur(boolean enable, boolean force) {
        // A repeat call with the current value returns 0 without touching the view, so force only
        // matters when the value changes.
        if (mEnableBlur == enable) {
            Logger.w("enableBackgroundBlur 当前已设置-->" + mEnableBlur + " 忽略本次设置-->" + enable);
            return 0;
        }
        if (mVGLSurfaceView != null) {
            //如果设置开启动态背景模糊，那么先release掉动态背景
            if (!TextUtils.isEmpty(mAnimBackground) && enable) {
                AnimatedBackground.getInstance().release();
                mAnimBackground = null;
            }
            // The view is updated before the fields. With no view attached, -1 is returned and
            // nothing changes.
            mVGLSurfaceView.setEnableBlur(enable, force);
            mEnableBlur = enable;
            // Turning blur on drops the picture and the animated background. Turning it off leaves
            // the picture field alone, but every clip loses both in either case.
            if (enable) {
                mAnimBackground = null;
                mBackgroundBitmap = null;
            }
            for (Clip clip : mClips) {
                clip.setBackgroundPic(null);
                clip.setAnimBackground(null);
                clip.setBackgroundEnableBlur(enable);
            }
            return 0;
        }
        return -1;
    }

    @Override
    public int setBackgroundBitmap(String backgroundBitmap) {
        return setBackgroundBitmap(backgroundBitmap, false, true);
    }

    /**
     * 背景壁纸
     * 设置静态背景时释放动态背景
     */
    @Override
    public int setBackgroundBitmap(String backgroundBitmap, boolean suspension, boolean totalshow) {
        // Refused only when there is neither a current picture nor a new one. An empty path with a
        // current picture still goes to the view and the clips.
        if (mBackgroundBitmap == null && TextUtils.isEmpty(backgroundBitmap)) {
            return -1;
        }

        if (mVGLSurfaceView != null) {
            // 释放动态背景
            if (!TextUtils.isEmpty(mAnimBackground) && !TextUtils.isEmpty(backgroundBitmap)) {
                AnimatedBackground.getInstance().release();
                mAnimBackground = null;
            }
            mVGLSurfaceView.setBackgroundBitmap(backgroundBitmap, suspension, totalshow);
            mBackgroundBitmap = backgroundBitmap;
            mEnableBlur = false;
            mAnimBackground = null;

            for (Clip clip : mClips) {
                clip.setBackgroundEnableBlur(false);
                clip.setAnimBackground(null);
                clip.setBackgroundPic(backgroundBitmap);
            }
            return 0;
        }
        return -1;
    }

    @Override
    public int setBackgroundSize(int width, int height) {
        return setBackgroundSize(width, height, false);
    }

    /**
     * 设置背景图片大小
     *
     * @param width     背景图宽
     * @param height    背景图高
     * @param isAutoFix 是否自动修复比例
     * @return 执行结果 0为成功；其他结果为失败
     */
    @Override
    public int setBackgroundSize(int width, int height, boolean isAutoFix) {
        if (null != mVGLSurfaceView) {
            // The size is stored on the view, on every clip and in the fields. setRotation refuses
            // clips whose stored background size is zero.
            mVGLSurfaceView.setBackgroudSize(width, height, isAutoFix);
            for (Clip clip : mClips) {
                clip.setBackgroundWidth(width);
                clip.setBackgroundHeight(height);
            }
            this.mBackgroundWidth = width;
            this.mBackgroundHeight = height;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 初始化播放线程与渲染View
     */
    @Override
    public int init(GLSurfaceView surfaceView, boolean autoCreate, Looper looper) {
        // Without a caller Looper, a dedicated HandlerThread is started. With one, player work
        // shares that Looper, and onDestroy quits it in both cases.
        if (looper == null) {
            HandlerThread playersThread = new HandlerThread("lannetro-editor-player");
            playersThread.start();
            mPlayersLooper = playersThread.getLooper();
        } else {
            mPlayersLooper = looper;
        }
        // The handler and the 30 ms polling task exist from here on. Calls posted before this
        // point were dropped.
        startPlayerThread();
        EffectSDKVideoProcessor videoProcessor;
        videoProcessor = new EffectSDKVideoProcessor(mContext);
        videoProcessor.setGLView(surfaceView);
        // A view of another type returns -1, and the handler and polling task keep running.
        if (surfaceView instanceof LannetroFilterDoubleGLSurfaceView) {
            mVGLSurfaceView = (LannetroFilterDoubleGLSurfaceView) surfaceView;
            if (mPlayers != null) {
                mPlayers.setSurfaceView((LannetroFilterDoubleGLSurfaceView) surfaceView);
            }
        } else {
            Log.e(TAG, "surfaceView is not LannetroFilterSurfaceView instance");
            return -1;
        }
        if (mPlayersHandler == null) {
            Log.e(TAG, "playerHandler is null");
            return -1;
        }
        mVGLSurfaceView.setVideoProcess(videoProcessor);
        mVGLSurfaceView.setLooper(mPlayersLooper);
        // 不自动创建时，等待View回调后再创建播放器
        if (autoCreate) {
            runOnPlayerThread(() -> {
                if (null != mPlayers) {
                    mPlayers.createPlayers();
                }
            });
        } else {
            mVGLSurfaceView.setViewListener(() -> {
                runOnPlayerThread(() -> {
                    if (null != mPlayers) {
                        mPlayers.createPlayers();
                    }
                });
            });
        }

        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (!isInited.get()) {
            return false;
        }
        if (mPlayers == null) {
            return false;
        }
        return mPlayers.isPlaying();
    }

    /**
     * 添加贴纸
     *
     * @param sticker   贴纸实体
     * @param beginTime 贴纸开始显示时间
     * @param endTime   贴纸结束显示时间
     */
    @Override
    public int setSticker(StickerFilter sticker, long beginTime, long endTime) {
        if (sticker == null) {
            return -1;
        }
        // Type-7 stickers carry one bitmap path and a back sticker id. All other types carry a
        // list of paths. Position, scale and rotation are then copied into the sticker's own
        // fields.
        if (sticker.getType() == 7) {
            sticker.setStickerPath(sticker.getBitmap());
            sticker.setBackStickerId(sticker.getBackStickerId());
        } else {
            sticker.setStickerPaths(sticker.getBitmaps());
        }
        sticker.setStickerPos(sticker.getPositionX(), sticker.getPositionY());

        sticker.setStickerScale(sticker.getScaleX(), sticker.getScaleY());
        sticker.setStickerRotate(sticker.getRotation());
        // The time-based overload maps both times through TimePosition and gives each spanned clip
        // its own copy.
        return addVideoFilters(sticker, beginTime, endTime);
    }

    @Override
    public void setAudioSilence(boolean silence) {
    }

    /**
     * 设置指定分段的旋转角度
     *
     * @param clipIndex 分段index
     * @param rotate    旋转角度
     */
    @Override
    public int setRotation(int clipIndex, float rotate) {
        if (mClips == null || clipIndex < 0 || clipIndex > mClips.length - 1) {
            return -1;
        }
        Clip clip = mClips[clipIndex];
        // Rotation is stored on the clip before the size check, so it stays even when -1 is
        // returned.
        clip.setRotation(rotate);
        if (clip.getBackgroundWidth() == 0 || clip.getBackgroundHeight() == 0) {
            Log.w("TS/edit", "必须先设置 背景大小 setBackgroundSize");
            return -1;
        }

        // A clip placed off centre (anything other than 0.5, 0.5) is moved to the centre that
        // RotateHelper computes for the rotation within the background size. A centred clip does
        // not move.
        if (clip.getTranslateX() != 0.5f || clip.getTranslateY() != 0.5f) {
            PointF curPos = new PointF(clip.getTranslateX(), clip.getTranslateY());
            PointF newPos = RotateHelper.countCenterXYAfterRotate(clip.getBackgroundWidth(),
                    clip.getBackgroundHeight(), curPos, rotate);
            Logger.d(String.format(Locale.getDefault(), "旋转后新的位置:[%f,%f]", newPos.x, newPos.y));
            // setTranslate writes the new position to every clip, not only clipIndex.
            setTranslate(newPos.x, newPos.y);
        }
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setRotationAngle(rotate);
            return 0;
        }
        return -1;
    }

    /**
     * 设置画面缩放
     *
     * @param scale 缩放
     */
    @Override
    public int setScale(float scale) {
        // The current index is only checked for validity, which also requires the editor to be
        // inited. The scale is then written to every clip.
        int clipIndex = getCurrentWindowIndex();//整个影片都生效
        if (mClips == null || clipIndex < 0 || clipIndex > mClips.length - 1) {
            return -1;
        }
        for (Clip clip : mClips) {
            clip.setScale(scale);
        }
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setScaleFactor(scale);
            return 0;
        }
        return -1;
    }

    /**
     * 设置画面位置
     *
     * @param dx 横坐标
     * @param dy 纵坐标
     */
    @Override
    public int setTranslate(float dx, float dy) {
        return setTranslate(dx, dy, true);
    }

    /**
     * 设置画面位置
     *
     * @param dx     横坐标
     * @param dy     纵坐标
     * @param smooth 是否平滑移动
     */
    @Override
    public int setTranslate(float dx, float dy, boolean smooth) {
        // As in setScale, the index only has to be valid. Every clip gets the same translation
        // before the view moves.
        int clipIndex = getCurrentWindowIndex();//整个影片都生效
        if (mClips == null || clipIndex < 0 || clipIndex > mClips.length - 1) {
            return -1;
        }
        for (Clip clip : mClips) {
            clip.setTranslateX(dx);
            clip.setTranslateY(dy);
        }
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.setTranslate(dx, dy, smooth);
            return 0;
        }
        return -1;
    }

    /**
     * 为每个段落添加一个Sticker(普通对齐)
     *
     * @param videoFilter 视频实体
     * @param startTime   开始时间
     * @param endTime     结束时间
     * @return 是否成功
     */
    private int addVideoFilters(VideoFilter videoFilter,
                                long startTime, long endTime) {
        // Uses the same mapping as addVideoFilterAtTime, with an extra early refusal when the end
        // comes before the start.
        if (endTime < startTime) {
            return -1;
        }
        TimePosition startPos = new TimePosition(startTime);
        TimePosition endPos = new TimePosition(endTime);
        int startClipIndex = startPos.getIndex();
        long startClipPos = startPos.getOffset();
        int endClipIndex = endPos.getIndex();
        long endClipPos = endPos.getOffset();
        if (startClipIndex < 0 || endClipIndex < 0
                || startClipPos < 0 || endClipPos < 0
                || endClipIndex < startClipIndex) {
            return -1;
        }
        return addVideoFilters(videoFilter, startClipIndex, startClipPos,
                endClipIndex, endClipPos);
    }

    //计算整体时间轴上的播放时间
    private long getPlayTime() {
        Clip[] clips = mClips;
        if (clips == null) {
            return -1;
        }
        if (mClipIndex < 0 || mClipIndex >= clips.length) {
            return -1;
        }
        if (!isInited.get()) {
            return -1;
        }

        // Adds up the played lengths of all earlier clips. clipEndTime is the timeline end of the
        // current clip and caps the result inside a clip entered by a transition.
        long _playTime = 0;
        for (int i = 0; i < mClipIndex; i++) {
            _playTime += getClipPlayDuration(i);
        }
        long clipEndTime = getClipPlayDuration(mClipIndex) + _playTime;

        float speed = clips[mClipIndex].getPlaySpeed();
        if (speed <= 0) {
            return -1;
        }

        // While the position is still within the previous clip's transition, the first position
        // seen is stored as the mark, and later time counts from it.
        if (mClipIndex > 0 && mClipIndex <= clips.length - 1
                && clips[mClipIndex].isHeadHasTransition()) {
            if (mPosition < clips[mClipIndex - 1].getTransitionDuration()
                    && mTransitionEndPosition == -1) {
                mTransitionEndPosition = mPosition;
            }
        }
        if (mClipIndex > 0 && mClipIndex <= clips.length - 1
                && clips[mClipIndex].isHeadHasTransition()) {
            // In a clip entered by a transition, time counts from the mark and never passes the
            // clip's end. With a mark of 1000, position 3000 and speed 2, it adds 1000 ms.
            if (mPosition > mTransitionEndPosition) {
                _playTime += (mPosition - mTransitionEndPosition) / speed;
            }
            if (_playTime > clipEndTime) {
                return clipEndTime;
            }
            return _playTime;
        }

        // A clip without a head transition adds its position divided by its speed.
        _playTime += mPosition / speed;

        return _playTime;
    }

    /**
     * 每段播放时间
     *
     * @param index clip
     * @return play time
     */
    @Override
    public long getClipPlayDuration(int index) {
        if (index < 0 || index > mClips.length - 1) {
            return -1;
        }
        // The first clip never subtracts a head transition here. For example, 5000 long with a
        // 1000 head transition at speed 2 gives 2000. A speed of zero or less leaves the duration
        // unscaled.
        long duration = mClips[index].getDuration();
        if (index > 0 && mClips[index].isHeadHasTransition()) {
            duration -= mClips[index].getTransitionDuration();
        }
        return mClips[index].getPlaySpeed() > 0 ?
                (long) (duration / mClips[index].getPlaySpeed()) : duration;
    }

    /**
     * 设置最大播放时长
     *
     * @param duration 播放时长
     */
    @Override
    public int setMaxPlayDuration(long duration) {
        //要限制的时长大于当前视频的总长度时直接拒绝
        if (getDuration() < duration) {
            // When getDuration is -1 because a speed is zero or less, any positive limit is
            // rejected.
            return -1;
        } else {
            // The polling task pauses playback once timeline time reaches this value. A value of 0
            // turns the limit off.
            this.mMaxPlayDuration = duration;
            return 0;
        }
    }

    /**
     * 检查视频的最大播放时长，与已设置的最大播放时长比较，选择最小的
     *
     * @param videoDuration 视频时长
     */
    @Override
    public void checkMaxPlayDuration(long videoDuration) {
        // With no limit set the field is 0, so min keeps it at 0 for any positive input.
        this.mMaxPlayDuration = Math.min(videoDuration, this.mMaxPlayDuration);
    }

    @Override
    public int setAnimatedBackground(String filePath) {
        if (mVGLSurfaceView == null || mPlayers == null) {
            return -1;
        }
        int curState = AnimatedBackground.getInstance().getState();
        // A repeat call with the same path while the background reports state 8 returns 0 without
        // reloading.
        if (mAnimBackground != null && mAnimBackground.equals(filePath) && curState
                == 8) {
            Logger.i("重复设置 动态背景");
            return 0;
        }

        // Accepts a file ending in .gif (either case) or an existing directory of sequence images,
        // and passes type 1 or 2 to AnimatedBackground to match.
        boolean isGif = filePath.endsWith(".gif") || filePath.endsWith(".GIF");
        File file = new File(filePath);
        boolean isDirectory = file.exists() && file.isDirectory();
        if (!isGif && !isDirectory) {
            new StringBuilder()
                    .append("设置的动图背景不是GIF也不是序列图文件夹-->")
                    .append(filePath);
            return -1;
        }
        if (isGif) {
            AnimatedBackground.setAnimBgType(1);
        } else {
            AnimatedBackground.setAnimBgType(2);
        }
        // When switching from a previous animated background, the old one is released and the new
        // one takes the speed of the clip the players are on.
        if (!TextUtils.isEmpty(mAnimBackground)) {
            AnimatedBackground.getInstance().release();
            //记录当前是第几段，然后设置speed.
            int currentIndex = mPlayers.getPlayWindowIndex();
            float speed = mClips[currentIndex].getPlaySpeed();
            Logger.d("TS/bg", String.format(Locale.getDefault(), "当前分段[%d]  speed-->%f", currentIndex, speed));
            AnimatedBackground.getInstance().setSpeed(speed);
        }


        // Editor and clip state change only when the view accepts the file and returns 0.
        int result = mVGLSurfaceView.setAnimatedBackground(filePath);
        if (result == 0) {
            mAnimBackground = filePath;
            mEnableBlur = false;
            mBackgroundBitmap = null;
            for (Clip clip : mClips) {
                clip.setBackgroundEnableBlur(false);
                clip.setBackgroundPic(null);
                clip.setAnimBackground(filePath);
            }
        }
        return result;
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
    public int getRotation() {
        return 0;
    }

    @Override
    public int replay() {
        return 0;
    }


    /**
     * 未实现
     *
     * @param isAutoReplay 是否自动播放
     */
    @Override
    public int autoReplay(boolean isAutoReplay) {
        return 0;
    }

    @Override
    public int seekMusicPlayer(long offset) {
        // offset is timeline time. Any exception, including one from a music player that was never
        // created, is only logged.
        runOnPlayerThread(() -> {
            try {
                mMusicPlayer.seek(offset + musicStartTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return 0;
    }

    @Override
    public void onDestroy() {
        // The background is released at once. The music player, the players and finally the Looper
        // are released in order on the player thread, and later posts are dropped.
        if (!TextUtils.isEmpty(mAnimBackground) ||
                AnimatedBackground.getInstance().
                        getState() == 8) {
            AnimatedBackground.getInstance().release();
            mAnimBackground = null;
        }
        runOnPlayerThread(() -> {
            if (mMusicPlayer != null) {
                mMusicPlayer.releaseMusicPlayer();
            }
            if (mPlayers != null) {
                mPlayers.releasePlayers();
                isInited.set(false);
                mPlayers = null;
            }

            stopPlayerThread();
        });
        // The view is destroyed on the calling thread right away, and the posted release may still
        // be pending at that point.
        if (mVGLSurfaceView != null) {
            mVGLSurfaceView.onDestroy();
            mVGLSurfaceView = null;
        }
    }

    @Override
    public String version() {
        return null;
    }

    private int addVideoFilters(VideoFilter videoFilter, int startClipIndex,
                                long startClipPos, int endClipIndex, long endClipPos) {
        if (endClipIndex < startClipIndex) {
            return -1;
        }
        // Each spanned clip gets its own deepCopy. The first starts at startClipPos, middle clips
        // run to their end, and the last ends at endClipPos. For clips of 4000 at speed 1 and 6000
        // at speed 2, a start of 3000 in clip 0 and an end of 1000 in clip 1 give 3000 lasting
        // 1000 on clip 0 and 0 lasting 1000 on clip 1.
        for (int i = startClipIndex; i <= endClipIndex; i++) {
            try {
                VideoFilter copyFilter = videoFilter.deepCopy();
                long startTime = (i == startClipIndex)
                        ? startClipPos : 0;
                copyFilter.setStartTime(startTime);
                long duration = (i == endClipIndex)
                        ? (endClipPos - startTime)
                        : (long) (mClips[i].getDuration()
                        / mClips[i].getPlaySpeed() - startTime);
                copyFilter.setDuration(duration);
                mClips[i].addVideoFilter(copyFilter);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed copy stops the loop, and clips already handled keep their copies.
                return -1;
            }
        }
        return 0;
    }

    private void startPlayerThread() {
        // Polls every 30 ms on the player Looper. Until init completes, it only reschedules
        // itself.
        mPlayersHandler = new Handler(mPlayersLooper);
        mPlayersHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isInited.get()) {
                    if (mPlayersHandler != null) {
                        try {
                            mPlayersHandler.postDelayed(this, 30);
                        } catch (Exception ignore) {
                        }
                    }
                    return;
                }
                // These cached values are what the getters, resume and getPlayTime read from other
                // threads.
                mPosition = mPlayers.getPlayPosition();
                mClipIndex = mPlayers.getPlayWindowIndex();
                mPlayPosition = getPlayTime();
                // Reaching the limit while playing pauses the players and the music, marks the
                // limit as reached for resume, and calls onPlayEnd(0) through the wrapper, which
                // also stops the music and the animated background.
                if (mMaxPlayDuration > 0 && isPlaying()
                        && mPlayPosition >= mMaxPlayDuration) {
                    if (mPlayers != null) {
                        mPlayers.pause();
                    }
                    if (mMusicPlayer != null && musicPath != null) {
                        mMusicPlayer.pause();
                    }
                    isReachMaxPlayTime = true;
                    if (mEditorListener != null) {
                        mEditorListener.onPlayEnd(0);
                    }
                }

                // The task reposts itself until stopPlayerThread nulls the handler.
                if (mPlayersHandler != null) {
                    try {
                        mPlayersHandler.postDelayed(this, 30);
                    } catch (Exception ignore) {
                    }
                }
            }
        });
    }

    private void stopPlayerThread() {
        if (mPlayersHandler != null) {
            try {
                // quitSafely lets messages that are already due run and drops delayed ones, which
                // ends the polling loop. Nulling the handler makes later runOnPlayerThread calls
                // do nothing.
                mPlayersHandler.getLooper().quitSafely();
                mPlayersHandler.removeCallbacksAndMessages(null);
            } catch (Exception ignore) {
            } finally {
                mPlayersHandler = null;
            }
        }
    }

    private void setPlayerSource(int gotoIndex) {
        // Blocks the editing thread for up to 2000 ms until the player thread has loaded the list.
        // Without a player handler nothing is posted, and the wait runs the full 2000 ms.
        final CountDownLatch latch = new CountDownLatch(1);
        runOnPlayerThread(() -> {
            if (mPlayers != null) {
                mPlayers.setMediaSources(Arrays.asList(mClips), gotoIndex);
            }
            // The music is restarted from its start time along with each source reload.
            if (mMusicPlayer != null && musicPath != null) {
                mMusicPlayer.setMusicStartTime(musicStartTime);
                mMusicPlayer.startMusicPlayer();
            }
            latch.countDown();
        });
        try {
            latch.await(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "wait setMediaSource timeout", e);
        }
    }

    private void runOnPlayerThread(Runnable runnable) {
        // Posts without waiting. Before init and after onDestroy the handler is null, and the task
        // is dropped without notice.
        if (mPlayersHandler != null) {
            mPlayersHandler.post(runnable);
        }
    }

    private void _seekTo(int clipIndex, long clipPos, int mode) {
        // clipPos is in the clip's source time and must lie within its duration.
        if (clipIndex < 0 || clipIndex > mClips.length - 1
                || clipPos < 0 || clipPos > mClips[clipIndex].getDuration()) {
            return;
        }
        if (!isInited.get()) {
            return;
        }

        if (mPlayers == null) {
            return;
        }
        runOnPlayerThread(() -> mPlayers.seekTo(clipIndex, clipPos, mode));
    }

    /**
     * 为指定分段尾部添加转场Filter，并标记后一段头部的转场
     *
     * @param clipIndex 操作的分段index
     * @param duration  转场时长
     * @param type      转场类型
     */
    private void addTransitionFilter(int clipIndex, int type, long duration) {
        // Same as the public overload, except the id is a fresh UUID. The last clip is refused
        // because no clip follows it.
        if (mClips == null || clipIndex < 0 || clipIndex >= mClips.length - 1) {
            return;
        }
        //移除上次修改时添加的 转场filter
        List<VideoFilter> transitionFilterList = new ArrayList<VideoFilter>();
        List<VideoFilter> fromFilters = mClips[clipIndex].getVideoFilters();
        for (VideoFilter fromFilter : fromFilters) {
            if (fromFilter.getType() == 5) {
                transitionFilterList.add(fromFilter);
            }
        }
        if (transitionFilterList.size() > 0) {
            fromFilters.removeAll(transitionFilterList);
        }
        //构建新的filter
        VideoFilter videoFilter = new TransitionFilter();
        videoFilter.setStartTime(mClips[clipIndex].getDuration() - duration);
        videoFilter.setDuration(duration);
        videoFilter.setTransitionModel(type);
        videoFilter.setIndex(UUID.randomUUID().toString());
        mClips[clipIndex].addVideoFilter(videoFilter);
        //前段是否拥有转场标志位
        mClips[clipIndex].setTailHasTransition(true);
        //前段转场时长写入
        mClips[clipIndex].setTransitionDuration(duration);

        if (clipIndex < mClips.length - 1) {
            //给前段的后一段添加特殊信息用于转场,非最后一段才有后转场--头部转场写入时长
            videoFilter.setTransitionFile(mClips[clipIndex + 1].getSource());
            videoFilter.setTransitionOffset(mClips[clipIndex + 1].getStartTime());
            videoFilter.setTransitionToWidth(mClips[clipIndex + 1].getWidth());
            videoFilter.setTransitionToHeight(mClips[clipIndex + 1].getHeight());
            videoFilter.setTransitionMinorTranslateX(mClips[clipIndex + 1].getTranslateX());
            videoFilter.setTransitionMinorTranslateY(mClips[clipIndex + 1].getTranslateY());
            videoFilter.setTransitionMinorRotation(mClips[clipIndex + 1].getRotation());
            videoFilter.setTransitionMinorScale(mClips[clipIndex + 1].getScale());

            //后段头部拥有转场标志位
            mClips[clipIndex + 1].setHeadHasTransition(true);
            mClips[clipIndex + 1].setTransitionDuration(duration);
        }
    }

    private void getVideoInfo(Clip clip) {
        // A clip counts as already measured when either dimension is non-zero.
        if (clip.getWidth() != 0 || clip.getHeight() != 0) {
            return;
        }
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                String path = clip.getSource();
                // Any failure, such as a missing file or absent metadata passed to parseInt, is
                // logged and leaves the clip unchanged. The retriever is released in finally in
                // every case.
                retriever.setDataSource(path);
                int rotationValue = Integer.parseInt(retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                int width = Integer.parseInt(retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.parseInt(retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                clip.setVideoRotation(rotationValue);
                clip.setWidth(width);
                clip.setHeight(height);
            } finally {
                retriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyGlobalParamForClip(Clip clip) {
        // With no clips, or a null first clip, the new clip keeps its own settings.
        if (clip == null || mClips.length <= 0 || mClips[0] == null) {
            return;
        }
        Clip firstClip = mClips[0];
        clip.setScale(firstClip.getScale());
        clip.setTranslateX(firstClip.getTranslateX());
        clip.setTranslateY(firstClip.getTranslateY());
        clip.setBackgroundEnableBlur(mEnableBlur);
        clip.setBackgroundPic(mBackgroundBitmap);
        clip.setAnimBackground(mAnimBackground);
        clip.setBackgroundWidth(mBackgroundWidth);
        clip.setBackgroundHeight(mBackgroundHeight);
    }


    /**
     * Converts a timeline time in played milliseconds into a clip index and an offset in that
     * clip's source time.
     */
    private class TimePosition {
        private int index; //片段位置
        private long offset; //片段偏移位置
        private long position;

        TimePosition(long position) {
            this.position = position;
            this.index = 0;
            this.offset = 0;
            calc();
        }

        //按各分段的播放速率换算出所在分段及段内偏移
        private void calc() {
            long pos = 0;
            for (Clip clip : mClips) {
                try {
                    long clipDuration = clip.getDuration();
                    if (clip.isHeadHasTransition()) {
                        clipDuration =
                                clip.getDuration() - clip.getTransitionDuration();
                    }
                    // A clip is skipped only when the time is strictly past its end, so a boundary
                    // time belongs to the earlier clip. With clips of 3000 at speed 1 and 4000 at
                    // speed 2, time 3000 maps to clip 0 at offset 3000, and time 4000 maps to clip
                    // 1 at offset 2000.
                    if (position > pos + (clipDuration / clip.getPlaySpeed())) {
                        pos += (clipDuration / clip.getPlaySpeed());
                        index++;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A time past the last clip gives -1 for both the index and the offset.
            if (this.index >= mClips.length) {
                this.index = -1;
                offset = -1;
                return;
            }
            // The offset is scaled back to source time. For a clip entered by a transition, the
            // previous clip's transition duration times its transition speed is added, e.g. 500
            // played ms plus a 1000 transition at speed 1 gives 1500.
            offset = (long) ((position - pos) * (mClips[index].getPlaySpeed()));
            if (index > 0 && index < mClips.length && mClips[index].isHeadHasTransition()) {
                offset += (long) (mClips[index - 1].getTransitionDuration() * (mClips[index - 1].getTransitionPlaySpeed()));
            }
        }

        public int getIndex() {
            return index;
        }

        public long getOffset() {
            return offset;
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
        // Each clip's type-2 filters are collected into a separate list before stopAnimationFilter
        // runs, because that call can add filters to clip lists. The collected filters are then
        // removed from the clip.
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
        // An empty or non-numeric id gives -1.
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
