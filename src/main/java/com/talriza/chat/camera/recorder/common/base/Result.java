package com.talriza.chat.camera.recorder.common.base;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * The plain server reply: a result code (0 = success) and its message. Parsed with
 * JsonUtils.fromJson(json, Result.class), or built by the callers when a request fails.
 */
@Keep
public class Result implements Serializable {
    public int code;
    public String msg;

    public Result() {
    }
}
