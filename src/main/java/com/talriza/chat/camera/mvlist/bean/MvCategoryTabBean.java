/*
 * Gson model for a paged list response: a status code and message, a has_next flag, and a list of
 * DataDTO entries, each with an id, a category name, a platform number and an ios_version string.
 */
package com.talriza.chat.camera.mvlist.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class MvCategoryTabBean {

    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    /**
     * Filled from the JSON key has_next; Gson reads the field directly, and the getter is
     * isHasNext.
     */
    @SerializedName("has_next")
    private boolean hasNext;
    @SerializedName("data")
    private List<DataDTO> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    /**
     * Nested entry type, kept for the same shrinking reason. Any key missing from the JSON leaves
     * the int fields at 0 and the String fields null.
     */
    @Keep
    public static class DataDTO {

        @SerializedName("id")
        private int id;
        @SerializedName("category_name")
        private String categoryName;
        @SerializedName("platform")
        private int platform;
        @SerializedName("ios_version")
        private String iosVersion;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public int getPlatform() {
            return platform;
        }

        public void setPlatform(int platform) {
            this.platform = platform;
        }

        public String getIosVersion() {
            return iosVersion;
        }

        public void setIosVersion(String iosVersion) {
            this.iosVersion = iosVersion;
        }
    }
}
