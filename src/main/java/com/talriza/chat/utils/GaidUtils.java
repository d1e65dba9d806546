package com.talriza.chat.utils;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the Google advertising id. getGaid blocks, so it must not run on the main thread; it
 * gives "" when Play services cannot answer.
 */
public final class GaidUtils {

    private final Context context;

    private GaidUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GaidUtils from(Context context) {
        return new GaidUtils(context);
    }

    public String getGaid() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return "";
        }
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info == null || info.getId() == null ? "" : info.getId();
        } catch (Exception e) {
            return "";
        }
    }
}
