/*
 * Holds the mutable settings of one media clip: source path and MIME type, timing, play speed,
 * volumes, placement on a background (scale, translation, rotation), background picture and blur,
 * transition flags, and an ordered list of video filters. Values are set through plain setters or
 * through the nested Builder, which fills one instance and returns that same object. deepCopy
 * gives an independent copy by serializing the clip and reading it back, while clone is shallow.
 * getVideoScaleRatio combines the clip size, the background size and the scale through
 * MatrixState.
 */
package com.galviza;

import androidx.annotation.Keep;

import com.galviza.filter.VideoFilter;
import com.galviza.mctranscoder.VideoDisplayMode;
import com.galviza.renderer.gles.core.MatrixState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The androidx Keep annotation stops code shrinking from removing or renaming this class.
 */
@Keep
public class Clip implements Serializable, Cloneable {
    /**
     * These three values are plain ints, and setTransitionPosition takes any int, so nothing in
     * this class limits mTransitionPosition to them.
     */
    public static final int TRANSITION_DOUBLE = 2;
    public static final int TRANSITION_HEAD = 1;
    public static final int TRANSITION_TAIL = 0;
    /**
     * Set independently of isCropped and mSource, and no setter here keeps the three consistent.
     */
    private String croppedSource;
    private boolean isCropped;
    private boolean isPrepared;
    private String mAnimBackground;
    /**
     * Read and written through getMusicVol and setMusicVol, and Builder.setMusicSource sets it
     * along with musicSource.
     */
    private float mBackVolume;
    private boolean mBackgroundEnableBlur;
    private int mBackgroundHeight;
    private int mBackgroundRateDen;
    private int mBackgroundRateNum;
    private String mBackgroundPic;
    private int mBackgroundWidth;
    private long mDuration;
    private boolean mHeadHasTransition;
    private int mHeight;
    private int mId;
    private String mMimeType;
    private float mPlaySpeed;
    /**
     * Compared exactly against 90 and 270 in getVideoScaleRatio, so values like -90 or 450 take
     * the unswapped branch.
     */
    private float mRotation;
    private float mScale;
    private String mSource;
    private long mStartTime;
    private boolean mTailHasTransition;
    private float mTransitionPlaySpeed;
    private long mTransitionDuration;
    private int mTransitionPosition;
    private float mTranslateX;
    private float mTranslateY;
    /**
     * Kept apart from mRotation, and getVideoScaleRatio does not read it.
     */
    private int mVideoRotation;
    private float mVolume;
    private int mVideoSource;
    private int mWidth;
    private MediaType mediaType;
    private String musicSource;
    private long musicStartTime;
    private int videoType;
    /**
     * Both constructors create this list, so it is non-null unless deserialized data says
     * otherwise; duplicates and order are kept as added.
     */
    private List<VideoFilter> mVideoFilters;
    private VideoDisplayMode mDisplayMode;

    /**
     * Wraps a Clip made by the protected constructor, so unset fields keep its defaults. build
     * hands back that held instance, not a copy, so calling build twice returns the same object,
     * and setters called after build still change it.
     */
    public static class Builder {
        Clip mClip = new Clip();

        /**
         * Fills both musicSource and the background volume field read by getMusicVol.
         */
        public Builder setMusicSource(String musicSource, float musicVolume) {
            this.mClip.setMusicSource(musicSource);
            this.mClip.setMusicVol(musicVolume);
            return this;
        }

        /**
         * Overrides the 0.5 defaults for both axes.
         */
        public Builder setTranslate(float translateX, float translateY) {
            this.mClip.setTranslateX(translateX);
            this.mClip.setTranslateY(translateY);
            return this;
        }

        public Clip build() {
            return this.mClip;
        }

        public Builder setDisplayMode(VideoDisplayMode displayType) {
            this.mClip.setDisplayMode(displayType);
            return this;
        }

        public Builder setDuration(long duration) {
            this.mClip.setDuration(duration);
            return this;
        }

        public Builder setHeight(int height) {
            this.mClip.setHeight(height);
            return this;
        }

        public Builder setId(int id) {
            this.mClip.setId(id);
            return this;
        }

        public Builder setMediaType(MediaType mediaType) {
            this.mClip.setMediaType(mediaType);
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mClip.setMimeType(mimeType);
            return this;
        }

        public Builder setRotation(float rotation) {
            this.mClip.setRotation(rotation);
            return this;
        }

        public Builder setScale(float scale) {
            this.mClip.setScale(scale);
            return this;
        }

        public Builder setSource(String source) {
            this.mClip.setSource(source);
            return this;
        }

        /**
         * Writes mPlaySpeed, which otherwise starts at 1.0; mTransitionPlaySpeed stays separate.
         */
        public Builder setSpeed(float speed) {
            this.mClip.setPlaySpeed(speed);
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.mClip.setStartTime(startTime);
            return this;
        }

        public Builder setVideoSource(int videoSource) {
            this.mClip.setVideoSource(videoSource);
            return this;
        }

        public Builder setVideoType(int videoType) {
            this.mClip.setVideoType(videoType);
            return this;
        }

        public Builder setVolume(float volume) {
            this.mClip.setVolume(volume);
            return this;
        }

        public Builder setWidth(int width) {
            this.mClip.setWidth(width);
            return this;
        }
    }

    /**
     * Fields not assigned here keep Java defaults: mSource, mMimeType and musicSource are null,
     * while mWidth, mHeight and the background sizes are 0. mBackgroundRateNum stays 0 while
     * mBackgroundRateDen starts at 1.
     */
    protected Clip() {
        this.mStartTime = 0;
        this.mScale = 1.0f;
        this.mTranslateX = 0.5f;
        this.mTranslateY = 0.5f;
        this.mTransitionPlaySpeed = 1.0f;
        this.mVideoFilters = new ArrayList();
        this.mDisplayMode = VideoDisplayMode.SCALE;
        this.mId = 0;
        this.mStartTime = 0;
        this.mediaType = MediaType.ANY_VIDEO_TYPE;
        this.mPlaySpeed = 1.0f;
        this.mBackgroundRateDen = 1;
        this.mVolume = 1.0f;
        this.mRotation = 0.0f;
    }

    /**
     * Every object reachable from this clip, including each VideoFilter and the enum values, must
     * be Serializable, or the write throws and the exception propagates. The copy gets its own
     * filter list and its own filter objects, unlike clone.
     */
    public Clip deepCopy() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        new ObjectOutputStream(bos).writeObject(this);
        return (Clip) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
    }

    /**
     * For a rotation of exactly 90 or 270, width and height are passed swapped to the landscape
     * variant. For example, a 1920x1080 clip at 90 degrees is passed as 1080 by 1920. The
     * background sizes are 0 unless setBackgroundWidth and setBackgroundHeight ran first.
     */
    public float[] getVideoScaleRatio() {
        if (this.mRotation == 90.0f || this.mRotation == 270.0f)
            return MatrixState.calcVideoScaleLandscapeRatio(this.mBackgroundWidth, this.mBackgroundHeight, this.mHeight, this.mWidth, this.mScale);
        return MatrixState.calcVideoScaleRatio(this.mBackgroundWidth, this.mBackgroundHeight, this.mWidth, this.mHeight, this.mScale);
    }

    /**
     * Calling equals on the literal makes a null MIME type return false instead of throwing.
     * Matching is exact and case-sensitive, so "image/PNG", "image/gif" or "image/webp" return
     * false.
     */
    public boolean isStaticVideo() {
        String mime = mimeType();
        if ("image/png".equals(mime) || "image/bmp".equals(mime) || "image/jpeg".equals(mime) || "image/jpg".equals(mime))
            return true;
        return false;
    }

    /**
     * Uses the same defaults as the protected constructor, but also sets the source and id given.
     */
    public Clip(String source, int id) {
        this.mStartTime = 0;
        this.mScale = 1.0f;
        this.mTranslateX = 0.5f;
        this.mTranslateY = 0.5f;
        this.mTransitionPlaySpeed = 1.0f;
        this.mVideoFilters = new ArrayList();
        this.mDisplayMode = VideoDisplayMode.SCALE;
        this.mediaType = MediaType.ANY_VIDEO_TYPE;
        this.mSource = source;
        this.mId = id;
        this.mPlaySpeed = 1.0f;
        this.mBackgroundRateDen = 1;
        this.mVolume = 1.0f;
        this.mRotation = 0.0f;
    }

    /**
     * Appends at the end with no duplicate check, so the same filter can be added twice.
     */
    public void addVideoFilter(VideoFilter filter) {
        this.mVideoFilters.add(filter);
    }

    /**
     * Shallow copy: the clone shares mVideoFilters with the original, so adding or removing a
     * filter on either one changes both. Use deepCopy when the copies must be independent.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getAnimBackground() {
        return this.mAnimBackground;
    }

    public int getBackgroundHeight() {
        return this.mBackgroundHeight;
    }

    public String getBackgroundPic() {
        return this.mBackgroundPic;
    }

    public int getBackgroundWidth() {
        return this.mBackgroundWidth;
    }

    public String getCroppedSource() {
        return this.croppedSource;
    }

    public VideoDisplayMode getDisplayMode() {
        return this.mDisplayMode;
    }

    public long getDuration() {
        return this.mDuration;
    }

    public int getHeight() {
        return this.mHeight;
    }

    public int getId() {
        return this.mId;
    }

    public boolean getIsCropped() {
        return this.isCropped;
    }

    public MediaType getMediaType() {
        return this.mediaType;
    }

    public String getMusicSource() {
        return this.musicSource;
    }

    public float getMusicVol() {
        return this.mBackVolume;
    }

    public float getPlaySpeed() {
        return this.mPlaySpeed;
    }

    public float getRotation() {
        return this.mRotation;
    }

    public float getScale() {
        return this.mScale;
    }

    public String getSource() {
        return this.mSource;
    }

    public long getStartTime() {
        return this.mStartTime;
    }

    public long getTransitionDuration() {
        return this.mTransitionDuration;
    }

    public float getTransitionPlaySpeed() {
        return this.mTransitionPlaySpeed;
    }

    public int getTransitionPosition() {
        return this.mTransitionPosition;
    }

    public float getTranslateX() {
        return this.mTranslateX;
    }

    public float getTranslateY() {
        return this.mTranslateY;
    }

    /**
     * Returns the live list, so changes made through it act on this clip directly.
     */
    public List<VideoFilter> getVideoFilters() {
        return this.mVideoFilters;
    }

    public int getVideoRotation() {
        return this.mVideoRotation;
    }

    public int getVideoSource() {
        return this.mVideoSource;
    }

    public int getVideoType() {
        return this.videoType;
    }

    public float getVolume() {
        return this.mVolume;
    }

    public int getWidth() {
        return this.mWidth;
    }

    public boolean isBackgroundEnableBlur() {
        return this.mBackgroundEnableBlur;
    }

    public boolean isHeadHasTransition() {
        return this.mHeadHasTransition;
    }

    public boolean isPrepared() {
        return this.isPrepared;
    }

    public boolean isTailHasTransition() {
        return this.mTailHasTransition;
    }

    /**
     * isStaticVideo reads this value to decide whether the source is a still image.
     */
    public String mimeType() {
        return this.mMimeType;
    }

    /**
     * Removes only the first element equal to filter and does nothing if none matches.
     */
    public void removeVideoFilter(VideoFilter filter) {
        this.mVideoFilters.remove(filter);
    }

    public void setAnimBackground(String animBackground) {
        this.mAnimBackground = animBackground;
    }

    public void setBackgroundEnableBlur(boolean backgroundEnableBlur) {
        this.mBackgroundEnableBlur = backgroundEnableBlur;
    }

    public void setBackgroundHeight(int backgroundHeight) {
        this.mBackgroundHeight = backgroundHeight;
    }

    public void setBackgroundPic(String backgroundPic) {
        this.mBackgroundPic = backgroundPic;
    }

    public void setBackgroundWidth(int backgroundWidth) {
        this.mBackgroundWidth = backgroundWidth;
    }

    /**
     * Changes only the flag; croppedSource is left as it was.
     */
    public void setCropped(boolean cropped) {
        this.isCropped = cropped;
    }

    public void setCroppedSource(String croppedSource) {
        this.croppedSource = croppedSource;
    }

    public void setDisplayMode(VideoDisplayMode displayMode) {
        this.mDisplayMode = displayMode;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setHeadHasTransition(boolean headHasTransition) {
        this.mHeadHasTransition = headHasTransition;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setMediaType(MediaType type) {
        this.mediaType = type;
    }

    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    public void setMusicSource(String musicSource) {
        this.musicSource = musicSource;
    }

    public void setMusicVol(float musicVol) {
        this.mBackVolume = musicVol;
    }

    public void setPlaySpeed(float playSpeed) {
        this.mPlaySpeed = playSpeed;
    }

    public void setPrepared(boolean prepared) {
        this.isPrepared = prepared;
    }

    /**
     * Only exactly 90 or 270 make getVideoScaleRatio swap width and height.
     */
    public void setRotation(float rotation) {
        this.mRotation = rotation;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public void setTailHasTransition(boolean tailHasTransition) {
        this.mTailHasTransition = tailHasTransition;
    }

    public void setTransitionDuration(long transitionDuration) {
        this.mTransitionDuration = transitionDuration;
    }

    public void setTransitionPlaySpeed(float transitionPlaySpeed) {
        this.mTransitionPlaySpeed = transitionPlaySpeed;
    }

    /**
     * Takes any int with no range check against the TRANSITION_ constants.
     */
    public void setTransitionPosition(int transitionPosition) {
        this.mTransitionPosition = transitionPosition;
    }

    public void setTranslateX(float translateX) {
        this.mTranslateX = translateX;
    }

    public void setTranslateY(float translateY) {
        this.mTranslateY = translateY;
    }

    public void setVideoRotation(int videoRotation) {
        this.mVideoRotation = videoRotation;
    }

    public void setVideoSource(int videoSource) {
        this.mVideoSource = videoSource;
    }

    public void setVideoType(int type) {
        this.videoType = type;
    }

    public void setVolume(float volume) {
        this.mVolume = volume;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }
}
