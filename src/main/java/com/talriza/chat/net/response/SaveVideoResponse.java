/*
 * Gson bean that does not extend BaseResponse, so it has no code or message. taskJson and videoId
 * have getters; musicId is only stored.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SaveVideoResponse {

  @SerializedName("taskJson")
  String taskJson; //视频编辑配置

  @SerializedName("musicId")
  String musicId;

  @SerializedName("videoId")
  String videoId;

  public String getTaskJson() {
    return taskJson;
  }

  public String getVideoId() {
    return videoId;
  }
}
