/*
 * Defines the five push source constants, each pairing a numeric string key with a name. fromKey
 * resolves a message's from_type to one of them, and the is* checks compare by identity against
 * the constants.
 */
package com.melvirex.sdk.model;

import android.text.TextUtils;

public final class PushSource {

    public static final PushSource RECFCM = new PushSource("1", "rec_fcm");
    public static final PushSource STATION = new PushSource("2", "station");
    public static final PushSource CMS = new PushSource("3", "cms");
    public static final PushSource OS = new PushSource("4", "os");
    public static final PushSource LOCAL = new PushSource("5", "local");

    private final String key;
    private final String value;

    private PushSource(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static PushSource fromKey(String key) {
        // The switch matches names, not keys. "cms" gives CMS, but "3" falls to the default, and
        // so do empty or unknown values, which all give LOCAL.
        if (TextUtils.isEmpty(key)) return LOCAL;
        switch (key) {
            case "station":
                return STATION;
            case "os":
                return OS;
            case "cms":
                return CMS;
            case "local":
                return LOCAL;
            case "rec_fcm":
                return RECFCM;
            default:
                return LOCAL;
        }
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isCmsOrOs() {
        // True only for the CMS and OS constants; station, rec_fcm and local give false.
        return isCms() || isOs();
    }

    public boolean isStation() {
        return this == PushSource.STATION;
    }

    public boolean isOs() {
        return this == PushSource.OS;
    }

    public boolean isCms() {
        return this == PushSource.CMS;
    }
}
