/*
 * Describes one sticker item read from JSON, plus local state for its download. The download field
 * holds one of the DOWNLOAD_* constants and progress holds the current download progress. toString
 * returns the whole object as JSON through LannetroJson.
 */
package com.talriza.chat.camera.util;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.net.LannetroJson;

import java.io.Serializable;

@Keep
public class AfPasterInfo implements Serializable {
    @SerializedName(value = "autoId")
    public int id;
    @SerializedName(value = "title")
    public String name;
    /**
     * The JSON key chartletIconUrl fills url, and chartletUrl fills icon.
     */
    @SerializedName(value = "chartletIconUrl")
    public String url;
    @SerializedName(value = "chartletUrl")
    public String icon;
    public String uuid;
    public int type;
    public String md5;

    public boolean isLocalRes;

    //素材下载状态
    public int download;
    /**
     * A new instance has download equal to 0, so it reads as DOWNLOAD_FAILED until the field is
     * set.
     */
    public static final int DOWNLOAD_FAILED = 0;
    public static final int DOWNLOAD_GOING = 1;
    public static final int DOWNLOAD_SUCCESS = 2;
    public static final int DOWNLOAD_CANCEL = 3;

    // 下载时候的 当前下载进度
    public int progress;

    public String path;

    @Override
    public String toString() {
        return LannetroJson.toJson(this);
    }


}
