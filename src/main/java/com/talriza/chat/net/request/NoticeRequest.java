/*
 * Paging parameters for fetching notices of one type for a receiver. The class does not extend
 * BaseRequest, so it serializes itself through JsonUtils. The page size, last message id and
 * restrictId are sent under pageSize, messageId and clientMaxId.
 */
package com.talriza.chat.net.request;

import androidx.annotation.Keep;

import com.talriza.chat.data.bean.NoticeInfo;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

@Keep
public class NoticeRequest {

  /**
   * The user id is sent under the key receiveId.
   */
  @SerializedName("receiveId")
  private String mUserId;

  @SerializedName("type")
  private NoticeInfo.NoticeType mType;

  @SerializedName("pageSize")
  private int mPageSize;  //数据条数

  @SerializedName("messageId")
  private long mLastMessageId;

  @SerializedName("clientMaxId")
  private long restrictId;

  public NoticeRequest(String userId, NoticeInfo.NoticeType type, int pageSize, long lastMessageId,
      long restrictId) {
    mUserId = userId;
    mType = type;
    mPageSize = pageSize;
    mLastMessageId = lastMessageId;
    this.restrictId = restrictId;
  }

  public long getLastMessageId() {
    return mLastMessageId;
  }

  public int getPageSize() {
    return mPageSize;
  }

  public long getRestrictId() {
    return restrictId;
  }

  public NoticeInfo.NoticeType getType() {
    return mType;
  }

  /**
   * Repeats BaseRequest.toJson because this class has no superclass but Object.
   */
  public String toJson() {
    return JsonUtils.toJson(this);
  }
}
