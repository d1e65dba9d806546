/*
 * Reply to a video upload check: whether the video is already stored, and its id.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class VideoUploadStatus {
    @SerializedName("exists")
    boolean exists = false;
    /**
     * Accepts video_id or videoId, and defaults to the empty string when both are absent.
     */
    @SerializedName(value = "video_id", alternate ="videoId")
    String videoId = "";

    public boolean isUploaded() {
        return exists;
    }

    public String getVideoId() {
        return videoId;
    }
}
