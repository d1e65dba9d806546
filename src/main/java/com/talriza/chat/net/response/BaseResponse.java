/*
 * Common envelope for replies: an integer code, where 0 means success, and a message string. Gson
 * fills both fields, or custom parsers fill them through the JsonObject setters. Because the
 * defaults are 0 and the empty string, a response whose code was never read counts as successful.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

@Keep
public class BaseResponse {
  @SerializedName("code")
  private int code = 0;

  @SerializedName("msg")
  private String msg = "";

  /**
   * With isRemoteData true, this reads the code member of obj. Otherwise obj itself is read as the
   * value, and getAsInt on a JsonObject throws. Any exception, or a missing member, leaves code
   * unchanged.
   */
  public void setCode(JsonObject obj, boolean isRemoteData) {
    try {
      if (null == obj) {
        return;
      }
      JsonElement element = obj;
      if (isRemoteData) {
        element = obj.get("code");
      }

      if (null != element) {
        this.code = element.getAsInt();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Uses the same lookup as setCode for the msg member, read as a string. On failure the old
   * message stays.
   */
  public void setMsg(JsonObject obj, boolean isRemoteData) {
    try {
      if (null == obj) {
        return;
      }
      JsonElement element = obj;
      if (isRemoteData) {
        element = obj.get("msg");
      }

      if (null != element) {
        this.msg = element.getAsString();
      }
    } catch (Exception e) {
    }
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }


  public static BaseResponse fromJson(String json) {
    return JsonUtils.fromJson(json, BaseResponse.class);
  }

  public int getCode() {
    return code;
  }

  public String getMsg() {
    return msg;
  }

  /**
   * Only code 0 counts as success.
   */
  public boolean isSuccessful() {
    return code == 0;
  }
}
