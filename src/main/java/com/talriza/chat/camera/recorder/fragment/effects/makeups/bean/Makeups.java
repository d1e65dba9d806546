/*
 * Holds one makeup item that Gson parses from JSON, plus client-side state for selection, toggles
 * and downloads. updateData merges a fresh server copy into an existing item. updateDownloadStatus
 * applies a MakeupsDownloadStatus snapshot, and clone gives a shallow copy.
 */
package com.talriza.chat.camera.recorder.fragment.effects.makeups.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talriza.chat.camera.recorder.filter.bean.FilterSource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class Makeups implements Serializable, Cloneable {


    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;

    @SerializedName("sex")
    public String sex;

    @SerializedName("type")
    public int type;

    @SerializedName("category")
    public int category;

    @SerializedName("android_cover")
    public String androidCover;

    @SerializedName("resource_url")
    public String resourceUrl;
    @SerializedName("md5")
    public String md5;
    @SerializedName("effect_value")
    public int effectValue;

    @SerializedName("filterId")
    public int filterId;

    public FilterSource filter;
    /**
     * When this is set on the source passed to updateData, isSelected and isOpen are copied too;
     * allUpdate itself is never copied.
     */
    public boolean allUpdate;
    /**
     * 当前ui是否选中
     */
    public boolean isSelected;
    public boolean isOpen;
    /**
     * 当前item是否使用了总控的开关
     */
    public boolean isAllOpen = true;

    @SerializedName("chartlet_entry_url")
    public String chartletEntryUrl;

    /**
     * 文件下载到本地后的保存地址
     */
    public String path;

    /**
     * 文件下载状态
     */
    public int downStatus;

    /**
     * 下载进度
     */
    public int progress;

    public String configpath;

    /**
     * 更新数据
     */
    public void updateData(Makeups makeups) {
        // Overwrites the server fields and isAllOpen from the argument, and a null argument
        // throws. costTime and allUpdate keep their current values.
        id = makeups.id;
        title = makeups.title;
        sex = makeups.sex;
        type = makeups.type;
        category = makeups.category;
        androidCover = makeups.androidCover;
        resourceUrl = makeups.resourceUrl;
        md5 = makeups.md5;
        effectValue = makeups.effectValue;
        filterId = makeups.filterId;
        filter = makeups.filter;
        if (makeups.allUpdate) {
            isSelected = makeups.isSelected;
            isOpen = makeups.isOpen;
        }
        isAllOpen = makeups.isAllOpen;
        chartletEntryUrl = makeups.chartletEntryUrl;

        // Null or empty source paths are skipped, so a local path or configpath already stored
        // survives a refresh that carries none.
        if (!TextUtils.isEmpty(makeups.path)) {
            path = makeups.path;
        }
        downStatus = makeups.downStatus;
        progress = makeups.progress;
        if (!TextUtils.isEmpty(makeups.configpath)) {
            configpath = makeups.configpath;
        }
    }

    public void updateDownloadStatus(MakeupsDownloadStatus status) {
        // Unlike updateData, this replaces path and configpath even when the status holds null.
        path = status.getPath();
        downStatus = status.getDownStatus();
        progress = status.getProgress();
        configpath = status.getConfigpath();
        setCostTime(status.getCostTime());
    }

    @Override
    public Makeups clone() {
        Makeups makeup = null;
        try {
            // The copy is shallow: filter and every string are shared with the original.
            makeup = (Makeups) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable, but if it did, callers
            // would get null instead of an exception.
            return null;
        }
        return makeup;
    }

    public int getCategory() {
        return category;
    }

    /**
     * Only setCostTime writes this, and updateDownloadStatus calls it with the status's value.
     */
    private long costTime;

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }
}
