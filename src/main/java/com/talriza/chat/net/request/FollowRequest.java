package com.talriza.chat.net.request;

import androidx.annotation.Keep;

/**
 * Body of "vshow/user/follow": {"userId": ..., "reqType": 1} follows the user, reqType 0 unfollows
 * (the same JSON the presenters that build it by hand send).
 */
@Keep
public class FollowRequest extends BaseRequest {

  private String userId;

  private int reqType;

  public FollowRequest(String userId, boolean follow) {
    this.userId = userId;
    this.reqType = follow ? 1 : 0;
  }

  public String getUserId() {
    return userId;
  }

  public int getReqType() {
    return reqType;
  }
}
