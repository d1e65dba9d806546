/*
 * Describes one media file: its path, type, timing and thumbnail. Equality depends only on the
 * numeric id, so entries that differ in title, path or times are still equal when their ids match.
 */
package com.talriza.chat.camera.recorder.media;

import android.support.annotation.Keep;

/**
 * 媒体文件信息实体
 */
@Keep
public class MediaInfo {

    public boolean isSquare;
    public int type;
    public int id;

    public String title;

    public String filePath;

    public String mimeType;

    public long addTime;

    public int duration;

    public long startTime;

    public String thumbnailPath;
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MediaInfo) {
            MediaInfo mediaInfo = (MediaInfo) obj;
            // Two entries with id 0 compare equal, which is also the default for an id that was
            // never assigned.
            return id == mediaInfo.id;
        }
        return false;
    }
}
