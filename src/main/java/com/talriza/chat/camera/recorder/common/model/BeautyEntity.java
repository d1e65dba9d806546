/*
 * Saves and reloads the last chosen beauty settings by turning a BeautyLevel into JSON with Gson
 * and keeping it under one preference key, through a single lazily created instance.
 */
package com.talriza.chat.camera.recorder.common.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.talriza.chat.utils.AppPreferences;

/**
 * 用来存储美颜上次选择的值
 */

@Keep
public class BeautyEntity {
    /**
     * Volatile is needed for the double-checked lock, so no thread sees a half-built instance.
     */
    private static volatile BeautyEntity instance = null;
    private Gson mGson;

    private BeautyEntity() {
        mGson = new Gson();
    }

    public static BeautyEntity getInstance() {
        //双检锁
        if (instance == null) {
            synchronized (BeautyEntity.class) {
                if (instance == null) {
                    instance = new BeautyEntity();
                }
            }
        }
        return instance;
    }

    public static String BEAUTY_ENTITY = "beautyEntity";

    public BeautyLevel getBeauty() {
        String beauty = AppPreferences.getInstance().getString(BEAUTY_ENTITY, "");
        if (TextUtils.isEmpty(beauty)) {
            // Nothing saved yet, or an empty string, gives null, so callers must fall back to
            // defaults.
            return null;
        }
        // Malformed JSON makes Gson throw here.
        return mGson.fromJson(beauty, BeautyLevel.class);
    }

    public void saveBeauty(BeautyLevel beautyLevel) {
        if (null == beautyLevel) {
            // A null input is ignored, so the earlier saved value is kept.
            return;
        }
        String beauty = mGson.toJson(beautyLevel);
        AppPreferences.getInstance().putString(BEAUTY_ENTITY, beauty);
    }
}
