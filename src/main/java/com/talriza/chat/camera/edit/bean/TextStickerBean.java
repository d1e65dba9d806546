package com.talriza.chat.camera.edit.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The text-sticker list response: with a category id, data holds one page of stickers; without,
 * it holds the sticker categories.
 */
@Keep
public class TextStickerBean implements Serializable {

    private int code;
    private String msg;
    @SerializedName("has_next")
    private boolean hasNext;
    private DataBean data;
    /** Category that the page was requested for; not part of the response. */
    private transient int categoryId;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public DataBean getData() {
        return data;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Keep
    public static class DataBean implements Serializable {
        @SerializedName("post_chartlet_list")
        private List<RearSticker> postChartletList;
        @SerializedName("category_list")
        private List<StickerCategoryBean> categoryList;

        public List<RearSticker> getPostChartletList() {
            return postChartletList;
        }

        public List<StickerCategoryBean> getCategoryList() {
            return categoryList;
        }
    }
}
