/*
 * Generic paged-list envelope whose data element type is chosen at parse time.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.reflect.TypeToken;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.lang.reflect.Type;
import java.util.List;

@Keep
public class ListDataResponse<T> extends BaseResponse {

  @SerializedName("data")
  private List<T> data;

  @SerializedName("totalCount")
  private long totalCount;

  private boolean moreData;

  public List<T> getData() {
    return data;
  }

  /**
   * Builds the type ListDataResponse<schema> so Gson knows the element type of data. For example,
   * passing NoticeInfo.class yields List<NoticeInfo>. Since the class has one type parameter,
   * schema must hold exactly one type.
   */
  public static <T> ListDataResponse<T> fromJson(String json, Type... schema) {
    return (ListDataResponse<T>) JsonUtils
        .fromJsonType(json, TypeToken.getParameterized(ListDataResponse.class, schema).getType());
  }
}
