/*
 * Notice list reply with an unread counter. fromJson parses it with Gson, then parses each
 * notice's body a second time to attach video details.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.talriza.chat.data.bean.NoticeInfo;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.util.List;

@Keep
public class NoticeResponse extends BaseResponse {

  @SerializedName("data")
  private List<NoticeInfo> data;

  @SerializedName("unReadCount")
  private long unReadCount;

  /**
   * Returns zero when data is absent.
   */
  public int getDataSize() {
    return data == null ? 0 : data.size();
  }

  /**
   * Casts the long unReadCount to int; values above Integer.MAX_VALUE wrap.
   */
  public int getCountInRange() {
    return (int) unReadCount;
  }

  public List<NoticeInfo> getData() {
    return data;
  }

  public static NoticeResponse fromJson(String json) {
    NoticeResponse response = JsonUtils
        .fromJson(json, NoticeResponse.class);
    // A null response or a null list skips the second pass. Otherwise each notice's body string is
    // parsed as VideoInfo and stored on that notice.
    if (response != null && response.getData() != null) {
      for (NoticeInfo noticeInfo : response.getData()) {
        noticeInfo.setVideoInfo(JsonUtils
            .fromJson(noticeInfo.getBody(), NoticeInfo.VideoInfo.class));
      }
    }
    return response;
  }
}
