/*
 * Duet list reply with a paging flag, parsed directly by Gson.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.talriza.chat.me.common.bean.AfMeDuetInfo;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.util.List;

@Keep
public class UserDuetResponse extends BaseResponse {

  @SerializedName("data")
  private List<AfMeDuetInfo> data;

  /**
   * Accepts either hasNext or has_next from the reply. When both are absent it stays false.
   */
  @SerializedName(value = "hasNext", alternate = "has_next")
  private boolean hasNext;

  public List<AfMeDuetInfo> getData() {
    return data;
  }

  public static UserDuetResponse fromJson(String json) {
    return JsonUtils
        .fromJson(json, UserDuetResponse.class);
  }

    public boolean hasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
