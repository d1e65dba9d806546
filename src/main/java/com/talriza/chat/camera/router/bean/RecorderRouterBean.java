package com.talriza.chat.camera.router.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.talriza.chat.net.response.BaseResponse;

/**
 * One page of the create hub's trend list: the response's code and msg, the page data, whether a
 * next page exists and the page id it was loaded for.
 */
@Keep
public class RecorderRouterBean extends BaseResponse {

    @SerializedName("data")
    private RecorderRouterDataBean data;
    @SerializedName("has_next")
    private boolean hasNext;
    @SerializedName("page_id")
    private int page_id;

    public RecorderRouterDataBean getData() {
        return data;
    }

    public void setData(RecorderRouterDataBean data) {
        this.data = data;
    }

    public boolean getHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public int getPage_id() {
        return page_id;
    }

    public void setPage_id(int page_id) {
        this.page_id = page_id;
    }
}
