/*
 * A serializable snapshot of one sticker download keyed by chartletId, with a status number,
 * progress, result paths, failure details, timing and size fields. Each static factory builds a
 * fresh instance through getNewInstance and then sets the status number for its stage: 2 for start
 * and progress, 3 for success, 5 for fail and 4 for cancel. A bare getNewInstance keeps 0. Apart
 * from that, the factories set only chartletId, isPerLoad and the value their stage needs; every
 * other field is set through the plain setters.
 */
package com.talriza.chat.expose.camera.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class StickerDownloadStatus implements Serializable {

    private int progress;
    private int downStatus;
    private int chartletId;
    private String path;
    private String configpath;
    // 音乐轨道资源路径
    private String musicPath;
    private int failCode;
    private String failMsg;
    private boolean isPerLoad;
    private long costTime;
    private long range;
    private long length;

    /**
     * Base for the other factories. All fields it does not set keep Java defaults: 0, null or
     * false.
     */
    public static StickerDownloadStatus getNewInstance(int chartletId, boolean isPerLoad) {
        StickerDownloadStatus sds = new StickerDownloadStatus();
        sds.chartletId = chartletId;
        sds.isPerLoad = isPerLoad;
        return sds;
    }

    /**
     * Start and progress both use status 2, so only progress tells them apart; a start snapshot
     * always has progress 0.
     */
    public static StickerDownloadStatus getStartInstance(int chartletId, boolean isPerLoad) {
        StickerDownloadStatus sds = getNewInstance(chartletId, isPerLoad);
        sds.downStatus = 2;
        return sds;
    }

    /**
     * progress goes in as given, with no range check.
     */
    public static StickerDownloadStatus getProgressInstance(int chartletId, boolean isPerLoad, int progress) {
        StickerDownloadStatus sds = getNewInstance(chartletId, isPerLoad);
        sds.setProgress(progress);
        sds.downStatus = 2;
        return sds;
    }

    /**
     * Only path is filled; configpath and musicPath stay null unless set afterwards.
     */
    public static StickerDownloadStatus getSuccessInstance(int chartletId, boolean isPerLoad, String path) {
        StickerDownloadStatus sds = getNewInstance(chartletId, isPerLoad);
        sds.setPath(path);
        sds.downStatus = 3;
        return sds;
    }

    /**
     * failCode and failMsg stay 0 and null here unless a caller sets them.
     */
    public static StickerDownloadStatus getFailInstance(int chartletId, boolean isPerLoad) {
        StickerDownloadStatus sds = getNewInstance(chartletId, isPerLoad);
        sds.downStatus = 5;
        return sds;
    }

    public static StickerDownloadStatus getCancelInstance(int chartletId, boolean isPerLoad) {
        StickerDownloadStatus sds = getNewInstance(chartletId, isPerLoad);
        sds.downStatus = 4;
        return sds;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDownStatus() {
        return downStatus;
    }

    public void setDownStatus(int downStatus) {
        this.downStatus = downStatus;
    }

    public int getChartletId() {
        return chartletId;
    }

    public void setChartletId(int chartletId) {
        this.chartletId = chartletId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getConfigpath() {
        return configpath;
    }

    public void setConfigpath(String configpath) {
        this.configpath = configpath;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public int getFailCode() {
        return failCode;
    }

    public void setFailCode(int failCode) {
        this.failCode = failCode;
    }

    public String getFailMsg() {
        return failMsg;
    }

    public void setFailMsg(String failMsg) {
        this.failMsg = failMsg;
    }

    public boolean isPerLoad() {
        return isPerLoad;
    }

    public void setPerLoad(boolean perLoad) {
        isPerLoad = perLoad;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public long getRange() {
        return range;
    }

    public void setRange(long range) {
        this.range = range;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    /**
     * Prints every field except length, so two snapshots that differ only in length print the same
     * text.
     */
    @Override
    public String toString() {
        return "StickerDownloadStatus{" +
                "progress=" + progress +
                ", downStatus=" + downStatus +
                ", chartletId=" + chartletId +
                ", path='" + path + '\'' +
                ", configpath='" + configpath + '\'' +
                ", musicPath='" + musicPath + '\'' +
                ", failCode=" + failCode +
                ", failMsg=" + failMsg +
                ", isPerLoad=" + isPerLoad +
                ", costTime=" + costTime +
                ", range=" + range +
                '}';
    }

}
