package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import serialization.JsonField2;

@Keep
public class VideoUploadStatus {
    @JsonField2("exists")
    boolean exists = false;
    /**
     * Accepts both video_id and videoId as the key.
     */
    @JsonField2(value = "video_id", alternate ="videoId")
    String videoId = "";

    public boolean isUploaded() {
        return exists;
    }

    public String getVideoId() {
        return videoId;
    }
}
