/*
 * Describes the download state for one chartlet id: progress, a status code, result paths, failure
 * detail and timing. Each static factory starts from an instance that carries only the id, then
 * sets one status code. Makeups.updateDownloadStatus copies path, status, progress, configpath and
 * cost time from this object onto an item.
 */
package com.talriza.chat.camera.recorder.fragment.effects.makeups.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 下载状态
 */
@Keep
public class MakeupsDownloadStatus implements Serializable {
    private int progress;
    private int downStatus;
    private int chartletId;
    private String path;
    private String configpath;
    private String musicPath;
    /**
     * Only the setters write failCode and failMsg, so getFailInstance leaves them at 0 and null.
     */
    private int failCode;
    private String failMsg;
    private long costTime;

    /**
     * No factory sets this; only setRange writes it.
     */
    private long range;


    /**
     * Every other factory starts here, so fields it does not set keep their Java defaults:
     * downStatus 0, progress 0 and null paths.
     */
    public static MakeupsDownloadStatus getNewInstance(int chartletId) {
        MakeupsDownloadStatus status = new MakeupsDownloadStatus();
        status.setChartletId(chartletId);
        return status;
    }


    /**
     * Uses the same status code 2 as getStartInstance, so only progress tells the two apart; a
     * start instance reports progress 0.
     */
    public static MakeupsDownloadStatus getProgressInstance(int chartletId, int progress) {
        MakeupsDownloadStatus instance = getNewInstance(chartletId);
        instance.setProgress(progress);
        instance.setDownStatus(2);
        return instance;
    }

    public static MakeupsDownloadStatus getStartInstance(int chartletId) {
        MakeupsDownloadStatus instance = getNewInstance(chartletId);
        instance.setDownStatus(2);
        return instance;
    }

    /**
     * Only the success factory sets a path; configpath and musicPath stay null unless they are set
     * separately.
     */
    public static MakeupsDownloadStatus getSuccessInstance(int chartletId, String path) {
        MakeupsDownloadStatus instance = getNewInstance(chartletId);
        instance.setPath(path);
        instance.setDownStatus(3);
        return instance;
    }


    /**
     * Cancel (4) and fail (5) leave path null, so applying either one to a Makeups clears its
     * stored path and configpath.
     */
    public static MakeupsDownloadStatus getCancelInstance(int chartletId) {
        MakeupsDownloadStatus instance = getNewInstance(chartletId);
        instance.setDownStatus(4);
        return instance;
    }


    public static MakeupsDownloadStatus getFailInstance(int chartletId) {
        MakeupsDownloadStatus instance = getNewInstance(chartletId);
        instance.setDownStatus(5);
        return instance;
    }

    public int getProgress() {
        return progress;
    }

    public int getDownStatus() {
        return downStatus;
    }

    public int getChartletId() {
        return chartletId;
    }

    public String getPath() {
        return path;
    }

    public String getConfigpath() {
        return configpath;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public int getFailCode() {
        return failCode;
    }

    public String getFailMsg() {
        return failMsg;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDownStatus(int downStatus) {
        this.downStatus = downStatus;
    }

    public void setChartletId(int chartletId) {
        this.chartletId = chartletId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setConfigpath(String configpath) {
        this.configpath = configpath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setFailCode(int failCode) {
        this.failCode = failCode;
    }

    public void setFailMsg(String failMsg)          {
        this.failMsg = failMsg;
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

    @Override
    public String toString() {
        // failMsg is printed without quotes, unlike the path fields.
        return "MakeupsDownloadStatus{" +
                "progress=" + progress +
                ", downStatus=" + downStatus +
                ", chartletId=" + chartletId +
                ", path='" + path + '\'' +
                ", configpath='" + configpath + '\'' +
                ", musicPath='" + musicPath + '\'' +
                ", failCode=" + failCode +
                ", failMsg=" + failMsg +
                ", costTime=" + costTime +
                ", range=" + range +
                '}';
    }
}
