/*
 * Wraps a file-path media source and carries the per-clip editing settings that go with it:
 * placement (position, scale, rotation), play speed, timing, color and video filters, and
 * background options. The class computes nothing beyond one rule: it stores values and hands them
 * back unchanged. The six-argument constructor sets the timing and filter fields and turns
 * filtering on when it gets at least one video filter. Any later setter call, including
 * setEnableFilter, overwrites what the constructor chose.
 */
package com.galviza.mctranscoder.source;

import com.galviza.filter.VideoFilter;
import com.otaliastudios.transcoder.source.FilePathDataSource;

import java.util.List;

public class LannetroFilterDataSource extends FilePathDataSource {
    /**
     * Kept alongside the superclass's own copy so that getPath can return the exact string the
     * caller passed in.
     */
    private String path;

    //POSITION-START
    private float positionX;
    private float positionY;
    //POSITION-END

    //SCALE-START
    private float scale;
    //SCALE-END

    //ROTATION-START
    private float rotation;
    //ROTATION-END

    //SPEED-START
    private float playSpeed;
    //SPEED-END

    //FILTER-START
    private long startTime;
    private long duration;
    private long clipOffsetTime;
    /**
     * Starts false and is set to true only by the six-argument constructor or by setEnableFilter.
     * setVideoFilters leaves it alone, so replacing the list does not change it.
     */
    private boolean isEnableFilter=false;
    private String colorFilter;
    private List<VideoFilter> videoFilters;
    //FILTER-END

    //BACKGROUND-START
    private String backgroundBitmap;
    private float backgroundRate;
    private int backgroundWidth;
    private int backgroundHeight;
    private boolean backgroundEnableBlur;
    private String backgroundAnimatedDir;
    //BACKGROUND-END

    public LannetroFilterDataSource(String path) {
        // The superclass is built from the same path and opens the media file from it.
        super(path);
        this.path = path;
    }

    /**
     * Both coordinates are set together, and no range is checked.
     */
    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    public void setEnableFilter(boolean enableFilter) {
        isEnableFilter = enableFilter;
    }

    public void setColorFilter(String colorFilter) {
        this.colorFilter = colorFilter;
    }

    /**
     * videoFilters must not be null, because size() is called on it. Scale, rotation, speed and
     * background fields stay at 0, false or null until their setters run.
     */
    public LannetroFilterDataSource(String path, long startTime, long duration, long clipOffsetTime, String colorFilter, List<VideoFilter> videoFilters) {
        // Delegates to the one-argument constructor, so the path is stored and passed to the
        // superclass in one place.
        this(path);
        this.videoFilters=videoFilters;
        this.startTime=startTime;
        this.duration=duration;
        this.clipOffsetTime=clipOffsetTime;
        this.colorFilter=colorFilter;
        // This step can only turn filtering on. For example, a list of one filter enables it,
        // while an empty list leaves it false.
        if(videoFilters.size()>0){
            isEnableFilter=true;
        }
    }

    public String getPath() {
        return path;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getClipOffsetTime() {
        return clipOffsetTime;
    }

    public String getColorFilter() {
        return colorFilter;
    }

    /**
     * Holds whichever came last: the constructor's rule or a call to setEnableFilter.
     */
    public boolean getFilterEnabled() {
        return isEnableFilter;
    }

    /**
     * Returns the stored list reference itself, so changes to that list are visible through this
     * getter.
     */
    public List<VideoFilter> getVideoFilters() {
        return videoFilters;
    }

    public void setVideoFilters(List<VideoFilter> videoFilters) {
        this.videoFilters = videoFilters;
    }

    /**
     * Reads 0 until setPlaySpeed is called, and the setter accepts any float.
     */
    public float getPlaySpeed() {
        return playSpeed;
    }

    public void setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
    }

    public String getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public void setBackgroundBitmap(String backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }

    public float getBackgroundRate() {
        return backgroundRate;
    }

    public void setBackgroundRate(float backgroundRate) {
        this.backgroundRate = backgroundRate;
    }

    public int getBackgroundWidth() {
        return backgroundWidth;
    }

    public void setBackgroundWidth(int backgroundWidth) {
        this.backgroundWidth = backgroundWidth;
    }

    public int getBackgroundHeight() {
        return backgroundHeight;
    }

    public void setBackgroundHeight(int backgroundHeight) {
        this.backgroundHeight = backgroundHeight;
    }

    public boolean isBackgroundEnableBlur() {
        return backgroundEnableBlur;
    }

    public void setBackgroundEnableBlur(boolean backgroundEnableBlur) {
        this.backgroundEnableBlur = backgroundEnableBlur;
    }

    public String getBackgroundAnimatedDir() {
        return backgroundAnimatedDir;
    }

    public void setBackgroundAnimatedDir(String backgroundAnimatedDir) {
        this.backgroundAnimatedDir = backgroundAnimatedDir;
    }
}
