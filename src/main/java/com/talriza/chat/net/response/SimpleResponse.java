/*
 * Generic envelope for a single data value whose type is chosen at parse time.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.reflect.TypeToken;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.lang.reflect.Type;

@Keep
public class SimpleResponse<T> extends BaseResponse {

  @SerializedName("data")
  private T data;

  public T getData() {
    return data;
  }

  /**
   * Parameterizes SimpleResponse with schema so Gson can build data. For example, String.class
   * gives SimpleResponse<String>. Exactly one type must be passed.
   */
  public static <T> SimpleResponse<T> fromJson(String json, Type... schema) {
    return (SimpleResponse<T>) JsonUtils
        .fromJsonType(json, TypeToken.getParameterized(SimpleResponse.class, schema).getType());
  }
}
