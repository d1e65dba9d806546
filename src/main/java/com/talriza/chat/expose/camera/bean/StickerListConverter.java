/*
 * Converts sticker lists to and from JSON through JsonUtils, with a Gson TypeToken supplying the
 * generic list type.
 */
package com.talriza.chat.expose.camera.bean;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import json.JsonUtils;

public class StickerListConverter {

    public List<Sticker> parseStickers(String json) {
        // A null input returns an immutable empty list without reaching the parser.
        if (json == null) {
            return Collections.emptyList();
        }
        // The anonymous TypeToken subclass keeps the List<Sticker> type argument, which erasure
        // would drop from a plain List class.
        Type type = new TypeToken<List<Sticker>>() {

        }.getType();
        return JsonUtils.fromJson(json, type);
    }

    public String toJson(List<Sticker> stickers) {
        return JsonUtils.toJson(stickers);
    }

}
