/*
 * Parses a paged video list by hand. Each element of the data array goes through AfVideoInfoUtils,
 * has_next is copied when present, and code and msg are read last through the BaseResponse
 * setters. fromJsonForMyself parses with the flag false and also reconciles each video with the
 * local draft store by video_status. Parse errors are swallowed, so callers get whatever was read
 * before the failure.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talriza.chat.data.uploadmanager.UploadDraftManager;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfoUtils;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.util.ArrayList;

@Keep
public class VideosResponse extends BaseResponse {

  @SerializedName("data")
  private ArrayList<AfVideoInfo> data;

  /**
   * Defaults to true, so a reply without has_next reads as having more pages.
   */
  @SerializedName("has_next")
  private boolean hasNext = true;

  /**
   * Any failure, such as a JSON null or a non-boolean value, leaves hasNext as it was.
   */
  private static void checkHasNext(VideosResponse response, JsonObject obj) {
    try {
      if (obj.has("has_next")) {
        JsonElement el = obj.get("has_next");
        if (null != el) {
          boolean hasNext = el.getAsBoolean();
          response.setHasNext(hasNext);
        }
      }
    } catch (Exception e) {
    }
  }

  public static VideosResponse fromJson(String json) {
    VideosResponse rsp = new VideosResponse();
    ArrayList<AfVideoInfo> list = new ArrayList<>();
    JsonObject jsonObject = JsonUtils.parseObject(json);
    // A null parse result returns data null, code 0 and hasNext true, so isSuccessful is true.
    if (null == jsonObject) {
      return rsp;
    }
    // If data is not an array, or one element fails to parse, the catch ends the loop. Items added
    // before the failure stay and the rest are dropped.
    try {
      JsonArray jsonArray = jsonObject.getAsJsonArray("data");
      if (null != jsonArray) {
        for (JsonElement el : jsonArray) {
          AfVideoInfo info = AfVideoInfoUtils.Companion.parseFromJson(el, true);
          list.add(info);
        }
      }
    } catch (Exception e) {
    }
    // Runs even after a parse failure, so data is a non-null list from here on.
    checkHasNext(rsp, jsonObject);
    rsp.setData(list);


    // With isRemoteData true, the setters read the msg and code members of the root object.
    rsp.setMsg(jsonObject, true);
    rsp.setCode(jsonObject, true);
    return rsp;
  }

  /**
   * Same steps as fromJson, but each video is parsed with the flag false and checked against the
   * local draft store.
   */
  public static VideosResponse fromJsonForMyself(String json) {
    VideosResponse rsp = new VideosResponse();
    ArrayList<AfVideoInfo> list = new ArrayList<>();
    JsonObject jsonObject = JsonUtils.parseObject(json);
    if (null == jsonObject) {
      return rsp;
    }
    try {
      JsonArray jsonArray = jsonObject.getAsJsonArray("data");
      if (null != jsonArray) {
        for (JsonElement el : jsonArray) {
          AfVideoInfo info = AfVideoInfoUtils.Companion.parseFromJson(el, false);
          UploadDraftManager uploadDraftManager = UploadDraftManager.INSTANCE;
          // Looks up a local draft by the video id from the reply.
          AfVideoInfo dbInfo = uploadDraftManager.getVideoInfo(info.vid);
          if (dbInfo != null) {
            // 根据服务器返回的视频状态处理本地草稿
            int videoStatus = info.video_status;
            // Status 1 copies the draft's url and duet camera type onto the item. Statuses 2 and 4
            // delete the draft. Other statuses leave the draft alone.
            if (videoStatus == 1) {
              info.setUrl(dbInfo.getUrl());
              info.duetCameraType = dbInfo.duetCameraType;
            } else if (videoStatus == 4 || videoStatus == 2) {
              uploadDraftManager.remove(info.vid);
            }
          }
          // Each item is added whether or not a draft matched.
          list.add(info);
        }
      }
    } catch (Exception e) {
    }
    checkHasNext(rsp, jsonObject);
    rsp.setData(list);


    rsp.setMsg(jsonObject, true);
    rsp.setCode(jsonObject, true);
    return rsp;
  }

  public ArrayList<AfVideoInfo> getData() {
    return data;
  }

  public boolean isHasNext() {
    return hasNext;
  }

  public void setHasNext(boolean hasNext) {
    this.hasNext = hasNext;
  }

    public void setData(ArrayList<AfVideoInfo> data) {
        this.data = data;
    }
}
