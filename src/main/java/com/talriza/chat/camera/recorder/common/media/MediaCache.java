/*
 * Pairs a directory with its media list; @Keep stops code shrinking from removing or renaming the
 * class.
 */
package com.talriza.chat.camera.recorder.common.media;

import androidx.annotation.Keep;

import com.talriza.chat.camera.recorder.media.MediaDir;

import java.util.List;

@Keep
public class MediaCache {
    public MediaDir dir;
    public List<MediaInfo> list;
}
