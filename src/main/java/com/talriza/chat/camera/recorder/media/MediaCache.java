/*
 * Holds a list of media entries together with the single directory they belong to.
 */
package com.talriza.chat.camera.recorder.media;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class MediaCache {

    public List<MediaInfo> list;

    public MediaDir dir;
}
