/*
 * Reply holding a list of push notification config entries under data, parsed directly by Gson.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.talriza.chat.data.bean.NoticeFcmConfig;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.util.List;

@Keep
public class NoticeFcmConfigResponse extends BaseResponse {

  @SerializedName("data")
  private List<NoticeFcmConfig> data;

  public List<NoticeFcmConfig> getData() {
    return data;
  }

  /**
   * data stays null when the reply has no data key.
   */
  public static NoticeFcmConfigResponse fromJson(String json) {
    return JsonUtils
        .fromJson(json, NoticeFcmConfigResponse.class);
  }
}
