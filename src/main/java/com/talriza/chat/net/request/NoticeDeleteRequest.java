/*
 * Request body for deleting one notice, built by the constructor and turned into JSON by the
 * inherited toJson. The message id is sent under the key clearId and the notice type under type.
 * The user id carries no SerializedName, so its JSON key is the field name.
 */
package com.talriza.chat.net.request;

import androidx.annotation.Keep;

import com.talriza.chat.data.bean.NoticeInfo;

import com.google.gson.annotations.SerializedName;

@Keep
public class NoticeDeleteRequest extends BaseRequest {

  /**
   * The JSON key stays clearId even if this field is renamed.
   */
  @SerializedName("clearId")
  private long messageId;

  @SerializedName("type")
  private NoticeInfo.NoticeType messageType;

  /**
   * Has no SerializedName annotation, unlike the other two fields.
   */
  private String userId;

  /**
   * Arguments come in the order user, type, id, which differs from the order the fields are
   * declared.
   */
  public NoticeDeleteRequest(String userId, NoticeInfo.NoticeType messageType, long messageId) {
    this.messageId = messageId;
    this.messageType = messageType;
    this.userId = userId;
  }

  public long getMessageId() {
    return messageId;
  }

  public NoticeInfo.NoticeType getMessageType() {
    return messageType;
  }

  public String getUserId() {
    return userId;
  }

  /**
   * The int argument is widened to fit the long field.
   */
  public void setMessageId(int messageId) {
    this.messageId = messageId;
  }

  public void setMessageType(
      NoticeInfo.NoticeType messageType) {
    this.messageType = messageType;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }
}
