/*
 * Parses a reply that carries one video under data, by hand rather than through Gson. The data
 * object goes to AfVideoInfoUtils with the flag false, and its image_size member decides
 * isLargeImage. fromJson does not read code or msg, so they keep 0 and the empty string and
 * isSuccessful is true for every result. test returns a sample reply in this shape.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfoUtils;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

@Keep
public class PostVideoNoticeResponse extends BaseResponse {

  @SerializedName("data")
  private AfVideoInfo data = null;

  /**
   * These annotations only matter to Gson. fromJson reads image_size from inside the data object
   * instead.
   */
  @SerializedName(value = "image_size", alternate = { "imageSize" })
  private String imageSize;

  public static PostVideoNoticeResponse fromJson(String json) {
    PostVideoNoticeResponse rsp = new PostVideoNoticeResponse();
    JsonObject jsonObject = JsonUtils.parseObject(json);
    // When parseObject returns null, the result is an empty response with null data and a null
    // image size.
    if (null == jsonObject) {
      return rsp;
    }

    JsonElement el = jsonObject.get("data");
    // If data is missing, null or not an object, the instanceof check fails and both fields stay
    // null.
    if (el instanceof JsonObject) {
      JsonObject obj = (JsonObject) el;
      rsp.setData(AfVideoInfoUtils.Companion.parseFromJson(obj,false));
      el = obj.get("image_size");
      if (el != null) {
        // If the value cannot be read as a string, the catch leaves imageSize null.
        try {
          rsp.setImageSize(el.getAsString());
        } catch (Exception e) {
        }
      }
    }
    return rsp;
  }

  public AfVideoInfo getData() {
    return data;
  }

  /**
   * Matches "big" ignoring case, so "BIG" counts as large and a null size does not.
   */
  public boolean isLargeImage() {
    return "big".equalsIgnoreCase(imageSize);
  }

  public void setData(AfVideoInfo data) {
    this.data = data;
  }

  public void setImageSize(String imageSize) {
    this.imageSize = imageSize;
  }

  /**
   * The sample nests image_size inside data, matching where fromJson looks for it.
   */
  public static String test() {
    return "{\n"
        + "  \"code\": 0,\n"
        + "  \"data\": { \n"
        + "            \"image_size\":\"big\",\n"
        + "            \"video_id\":\"video_id\",\n"
        + "            \"title\":\"xxxxxxx\",\n"
        + "            \"video_url\":\"xxxxxxx\",\n"
        + "            \"picture_url\":\"https://cdn.example/PIC/a813b7b4-3b7f-415f-993d-a69abef25855.webp\",\n"
        + "            \"video_height\":200,\n"
        + "            \"video_width\":200,\n"
        + "            \"views\":1111,\n"
        + "            \"likes\":1111,\n"
        + "            \"shares\":1111,\n"
        + "            \"duration\":111,\n"
        + "            \"name\":\"xxxxxxx\",\n"
        + "            \"avatar_url\":\"https://cdn.example/PIC/a813b7b4-3b7f-415f-993d-a69abef25855.webp\",\n"
        + "            \"user_type\":0,\n"
        + "            \"sex\":\"F\",\n"
        + "            \"id\":122522555\n"
        + "  }\n"
        + "}";
  }
}
