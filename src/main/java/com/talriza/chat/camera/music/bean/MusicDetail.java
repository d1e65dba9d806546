/*
 * Holds a parsed music server response: a status code, message and timestamp around a Data payload
 * that carries a paged category list, a category id and a paged list of music entries. toString
 * turns the whole tree back into JSON through JsonUtils.
 */
package com.talriza.chat.camera.music.bean;

import androidx.annotation.Keep;

import com.talriza.chat.camera.recorder.common.util.MusicQuery;

import json.JsonUtils;

import java.util.List;

@Keep
public class MusicDetail {

    public int code;
    public String msg;
    public Data data;
    public long ts;

    @Keep
    public class Data {
        public Result<MusicCategory> category_list;
        public int music_category_id;
        public Result<MusicQuery.MediaEntity> music_list;
    }

    @Keep
    public static class Result<T> {
        public List<T> list;
        /**
         * A Result built without setting has_next reports that more pages follow.
         */
        public boolean has_next = true;
    }

    @Keep
    public static class MusicCategory {

        public int category_id;
        public String title;
        public String picture_url;
        public long created_time;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
