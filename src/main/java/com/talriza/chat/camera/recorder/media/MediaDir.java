/*
 * Describes one media directory: its ids, type, file count, name, path and thumbnail. Equality
 * depends only on dirName, so two instances with different ids or paths but the same name count as
 * the same directory.
 */
package com.talriza.chat.camera.recorder.media;

import android.support.annotation.Keep;

/**
 * 媒体文件所属目录实体
 */
@Keep
public class MediaDir  {

    public int id;

    public int resId;

    public int type;

    public int fileCount;

    public String dirName;
    public String VideoDirPath;
    public String thumbnailUrl;
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MediaDir) {
            MediaDir mediaDir = (MediaDir) obj;
            // The receiver's dirName must be non-null here, or the call throws before any
            // comparison.
            return dirName.equals(mediaDir.dirName);
        }
        return false;
    }
}
