/*
 * Holds an edit project's settings as plain fields and turns the whole object into JSON. The
 * constructors fill in the music, background and clip list. Every other field starts at its
 * default and is changed through setters before export. exportJson serializes every field by
 * reflection with a fresh Gson, and exportToJsonFile writes that text as UTF-8 to a path,
 * replacing the file's earlier content. Whoever calls getClips shares the clip list by reference.
 */
package com.galviza;

import android.graphics.PointF;

import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An edit project: the clips, the background music and the canvas/output settings. It is written
 * to and read from the project JSON (Gson field names) by the editors, the transcoder and the
 * cache managers.
 */
public class LannetroEditorConfig {
    private String bgMusicFile;
    private String bgMusicUrl;
    private String bgMusicId;
    private long bgMusicStartTime;
    /**
     * Both volumes start at 0.5, so a project built by either constructor mixes music and original
     * sound at the same level until a setter changes them.
     */
    private float bgMusicVolume = 0.5f;
    private float originVolume = 0.5f;
    private String backgroundBitmap;
    private String colorBitmap;
    private String animBackground;
    private boolean enableBlur;
    private float backgroundRate;
    private int backgroundWidth;
    private int backgroundHeight;
    private int outputWidth;
    private int outputHeight;
    private int ratioType;
    private int bitRate;
    private int keyInterval;
    private long maxPlayDuration;
    private float scale = 1f;
    /**
     * translate stays null until setTranslate is called, and Gson leaves null fields out of the
     * JSON by default.
     */
    private PointF translate;
    private List<Clip> clips;

    public LannetroEditorConfig(String bgMusicFile, Clip[] clips) {
        // The short form has no background image or colour image, no blur and a background rate of
        // 0.
        this(bgMusicFile, null, null, false, 0f, clips);
    }

    public LannetroEditorConfig(String bgMusicFile, String backgroundBitmap, String colorBitmap,
                                boolean enableBlur, float backgroundRate, Clip[] clips) {
        this.bgMusicFile = bgMusicFile;
        this.backgroundBitmap = backgroundBitmap;
        this.colorBitmap = colorBitmap;
        this.enableBlur = enableBlur;
        this.backgroundRate = backgroundRate;
        // The array is copied into a new ArrayList, so the list can grow or shrink and later
        // writes to the caller's array do not reach it. A null array gives an empty list rather
        // than null.
        this.clips = clips == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(clips));
    }

    public String exportJson() {
        // Field names are the JSON keys, so renaming a field changes the project format.
        return new Gson().toJson(this);
    }

    /** Writes exportJson() to the file; a write failure is only logged. */
    public void exportToJsonFile(String filePath) {
        // Try-with-resources closes the stream on both paths, and FileOutputStream truncates an
        // existing file before writing.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            out.write(exportJson().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The caller gets no signal of failure, so a partly written or missing file shows up
            // only in the log.
            e.printStackTrace();
        }
    }

    public List<Clip> getClips() {
        // Returns the live list, not a copy: adding or removing clips here changes what exportJson
        // writes.
        return clips;
    }

    public String getBgMusicFile() {
        return bgMusicFile;
    }

    public void setBgMusicFile(String bgMusicFile) {
        this.bgMusicFile = bgMusicFile;
    }

    public String getBgMusicUrl() {
        return bgMusicUrl;
    }

    public void setBgMusicUrl(String bgMusicUrl) {
        this.bgMusicUrl = bgMusicUrl;
    }

    public String getBgMusicId() {
        return bgMusicId;
    }

    public void setBgMusicId(String bgMusicId) {
        this.bgMusicId = bgMusicId;
    }

    public long getBgMusicStartTime() {
        return bgMusicStartTime;
    }

    public void setBgMusicStartTime(long bgMusicStartTime) {
        this.bgMusicStartTime = bgMusicStartTime;
    }

    public float getBgMusicVolume() {
        return bgMusicVolume;
    }

    public void setBgMusicVolume(float bgMusicVolume) {
        this.bgMusicVolume = bgMusicVolume;
    }

    public float getOriginVolume() {
        return originVolume;
    }

    public void setOriginVolume(float originVolume) {
        this.originVolume = originVolume;
    }

    public String getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public void setBackgroundBitmap(String backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }

    /**
     * colorBitmap has no setter, so its value comes only from the six-argument constructor.
     */
    public String getColorBitmap() {
        return colorBitmap;
    }

    public String getAnimBackground() {
        return animBackground;
    }

    public void setAnimBackground(String animBackground) {
        this.animBackground = animBackground;
    }

    /**
     * Reads the enableBlur field, so the JSON key is "enableBlur" even though the getter is named
     * differently.
     */
    public boolean isBlurBackground() {
        return enableBlur;
    }

    public void setEnableBlur(boolean enableBlur) {
        this.enableBlur = enableBlur;
    }

    public float getBackgroundRate() {
        return backgroundRate;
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

    public int getOutputWidth() {
        return outputWidth;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    public int getRatioType() {
        return ratioType;
    }

    public void setRatioType(int ratioType) {
        this.ratioType = ratioType;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    /**
     * keyInterval has no setter and neither constructor sets it, so on an object built here it
     * reads 0.
     */
    public int getKeyInterval() {
        return keyInterval;
    }

    public long getMaxPlayDuration() {
        return maxPlayDuration;
    }

    public void setMaxPlayDuration(long maxPlayDuration) {
        this.maxPlayDuration = maxPlayDuration;
    }

    /**
     * scale starts at 1, so a project that never calls setScale is exported with a scale of 1.0.
     */
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public PointF getTranslate() {
        return translate;
    }

    public void setTranslate(PointF translate) {
        this.translate = translate;
    }
}
