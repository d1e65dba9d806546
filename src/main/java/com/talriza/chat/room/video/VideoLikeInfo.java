/*
 * Record of whether one user liked one video, kept intact from code shrinking by @Keep.
 */
package com.talriza.chat.room.video;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;

@Keep
public class VideoLikeInfo {
    public String vid;
    public String uid;
    public boolean liked;
    @Expose(deserialize = false, serialize = false)
    public long _id;
}
