package com.talriza.chat.camera.music.bean;

import androidx.annotation.Keep;

import com.talriza.chat.camera.recorder.common.util.MusicQuery;

import java.util.List;

/**
 * Reply of the music search ("lannetro/search/v2/range"), parsed with Gson by MusicSearchViewModel:
 * code 0 is success, has_next tells whether another page follows.
 */
@Keep
public class SearchMusicBean {

    public int code;
    public String msg;
    private boolean has_next;
    public Data data;

    public boolean isHas_next() {
        return has_next;
    }

    @Keep
    public static class Data {
        public List<MusicQuery.MediaEntity> musicList;
    }
}
