/*
 * Declares the editing and playback surface of a video editor over an indexed list of clips. Clip,
 * split, speed, rotation and transition calls address a clip by index, while seek, filter and
 * sticker calls take long times on the whole stream. Filter calls hand out and take back
 * VideoFilter objects, so the filter returned by selectAnimationFilter is the value later given to
 * stopAnimationFilter or removeFilter. Most calls return an int status code.
 */
package com.galviza;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.galviza.filter.StickerFilter;
import com.galviza.filter.VideoFilter;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * The video editor the editing screens drive (LannetroEditor, LannetroEditor2): clips, splits,
 * filters, transitions, music, background, playback and export. Operations that only one of the
 * two editors offers have a default that reports -1 (not done), 0, false or nothing.
 */
public interface IEditor {
    default int addClip(Clip clip, int fromIndex) {
        return -1;
    }

    default int moveClip(int fromIndex, int toIndex) {
        return -1;
    }

    default int modifyClip(long startTime, long duration, int clipIndex) {
        return -1;
    }

    default int removeClip(int clipIndex) {
        return -1;
    }

    default int addSplit(int clipIndex, long clipPos) {
        return -1;
    }

    /**
     * A split is addressed by the clip indexes on either side of it, whereas addSplit takes one
     * clip index and a position inside that clip.
     */
    default int removeSplit(int preIndex, int postIndex) {
        return -1;
    }

    /**
     * The start and end times bound where the filter applies; removal goes through removeFilter,
     * which takes the same VideoFilter together with an index.
     */
    int addVideoFilterAtTime(VideoFilter videoFilter, long startTime, long endTime);

    int pauseMusicPlayer();

    /**
     * Names the transition by string, as addTransitionFilter's filterID does, while
     * selectTransitionFilter takes an int transitionName.
     */
    default int removeTransitionFilter(int clipIndex, String transitionFilter) {
        return -1;
    }

    void removeFilter(int index, VideoFilter videoFilter);

    int resume();

    int seek(long position);

    int seek(long position, int mode);

    /**
     * Addresses the target by clip index and a position within that clip, whereas the seek
     * overloads take one position on the stream.
     */
    int seekTo(int clipIndex, long clipPos);

    int stop();

    void setVideoScaleRatio(float partlyX, float partlyY);

    int stopAnimationFilter(VideoFilter videoFilter);

    /** Stops and removes every animation filter of every clip. */
    void clearAllAnimationFilter();

    /** ARGB colour of the canvas behind the video (shown where the video does not cover it). */
    void setFillBackgroundColor(int color);

    /** The id of the background music applied last (setBGMusic's musicId as a number), -1 when none. */
    int getMusicLastApplyId();

    String exportToJson();

    void exportToJsonFile(String outFilePath, LannetroEditorConfig config) throws IOException;

    int selectColorFilter(String filterName);

    default int selectColorFilter(String filterName, boolean isNextWindow) {
        return -1;
    }

    void stopColorFilter(int index);

    default int selectTransitionFilter(int transitionName, long duration) {
        return -1;
    }

    default int addTransitionFilter(int index, String filterID, int transitionName, long duration) {
        return -1;
    }

    VideoFilter selectAnimationFilter(int transitionName);

    /**
     * Overload of selectAnimationFilter with the same isNextWindow flag that selectColorFilter
     * also has.
     */
    VideoFilter selectAnimationFilter(int transitionName,boolean isNextWindow);

    void updateAnimation();

    default void updateFlag(boolean disable) {
    }

    default void setTransitionListener(IEditorTransitionListener transitionListener) {
    }

    void prepareTransition(Clip nextClip, long position);

    void setBGMusic(String musicPath, long musicStartTime, String musicId);

    /**
     * Null by default means no music path is known, unlike getMusicLastApplyId, which reports -1
     * for no music.
     */
    default String getBGMusic() {
        return null;
    }

    int setBGMVolume(float volume);

    int setVolume(float volume);

    int stopMusicPlayer();

    void startMusicPlayer();

    void startMusicPlayer(long startTime);

    int play();

    int pause();

    long getDuration();

    long getCurrentPlayPosition();

    long getCurrentPlayTime();

    int getCurrentWindowIndex();

    float getSpeed();

    float getClipSpeed(int clipIndex);

    int setSpeed(int clipIndex, float speed);

    void setSpeed(float speed);

    Clip[] getAllClips();

    void setMediaSources(List<Clip> clips, boolean isSeek);

    /**
     * The default returns null instead of a Future, so callers must null-check before get(); the
     * declared checked exceptions must be handled even when the default is used.
     */
    default Future<Bitmap> getCurrentFrame() throws ExecutionException, InterruptedException {
        return null;
    }

    default int attachToPlayer(SurfaceTexture surfaceTexture, int width, int height) {
        return -1;
    }

    /**
     * The counterpart of attachToPlayer for the same SurfaceTexture; both default to -1.
     */
    default int detachFromPlayer(SurfaceTexture surfaceTexture) {
        return -1;
    }

    int enableBackgroundBlur(boolean enable);

    int enableBackgroundBlur(boolean enable, boolean force);

    int setBackgroundBitmap(String backgroundBitmap);

    int setBackgroundBitmap(String backgroundBitmap, boolean suspension, boolean totalshow);

    int setBackgroundSize(int width, int height);

    int setBackgroundSize(int width, int height, boolean isAutoFix);

    int init(GLSurfaceView surfaceView, boolean autoCreate, Looper looper);

    boolean isPlaying();

    int setSticker(StickerFilter sticker, long beginTime, long endTime);

    void setAudioSilence(boolean silence);

    int setRotation(int clipIndex, float rotate);

    int setScale(float scale);

    int setTranslate(float dx, float dy);

    int setTranslate(float dx, float dy, boolean smooth);

    /**
     * Defaults to 0 rather than -1, so summing this over clips never goes negative on an editor
     * without per-clip durations.
     */
    default long getClipPlayDuration(int index) {
        return 0;
    }

    default int setMaxPlayDuration(long duration) {
        return -1;
    }

    void checkMaxPlayDuration(long videoDuration);

    default int setAnimatedBackground(String filePath) {
        return -1;
    }

    int getVideoWidth();

    int getVideoHeight();

    int getRotation();

    int replay();

    int autoReplay(boolean isAutoReplay);

    int seekMusicPlayer(long offset);

    void onDestroy();

    String version();

    default long getCurrentStreamPosition() {
        return 0;
    }

    /**
     * Null by default, so a caller needing the surface view must null-check it.
     */
    default GLSurfaceView getView() {
        return null;
    }

    default int resumeMusicPlayer() {
        return -1;
    }

    default void setBackgroundRate(float ratio) {
    }

    /** The length of the whole edited stream, the same as getDuration. */
    default long getStreamDuration() {
        // Derived from getDuration, so an implementation overriding only getDuration keeps both
        // values equal.
        return getDuration();
    }
}
