/*
 * Carries one chosen music entry, its original-sound and background volumes (both -1 until set)
 * and a start position that begins at 0.
 */
package com.talriza.chat.camera.music.bean;

import androidx.annotation.Keep;

import com.talriza.chat.camera.recorder.common.util.MusicQuery;

@Keep
public class SelectMusicInfo {
    public MusicQuery.MediaEntity mediaEntity;
    public float originalVol = -1.0f;
    public float bgmVol = -1.0f;
    public long startPos = 0;
}
