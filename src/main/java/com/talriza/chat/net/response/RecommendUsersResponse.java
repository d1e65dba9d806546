/*
 * Reply holding a list of recommended users under data, parsed directly by Gson.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.util.List;

@Keep
public class RecommendUsersResponse extends BaseResponse {

  @SerializedName("data")
  private List<AfUserInfo> data;

  public List<AfUserInfo> getData() {
    return data;
  }

  /**
   * data stays null when the reply has no data key.
   */
  public static RecommendUsersResponse fromJson(String json) {
    return JsonUtils
        .fromJson(json, RecommendUsersResponse.class);
  }

}
