package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import serialization.JsonField2;

/**
 * Not a BaseResponse subclass, so it has no code or msg.
 */
@Keep
public class SaveVideoResponse {

  @JsonField2("taskJson")
  String taskJson; //视频编辑配置

  @JsonField2("musicId")
  String musicId;

  @JsonField2("videoId")
  String videoId;

  public String getTaskJson() {
    return taskJson;
  }

  public String getVideoId() {
    return videoId;
  }
}
