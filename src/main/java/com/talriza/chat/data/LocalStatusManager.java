/*
 * Keeps a set of bit flags in one int, loaded once from a JSON preference and written back
 * whenever a new bit is set. getInstance builds the single instance lazily. Readers test bits
 * through hasFlag, and setters set a bit once, saving only when it was clear. Some public names
 * read or set the same bit.
 */
package com.talriza.chat.data;

import androidx.annotation.Keep;

import com.talriza.chat.utils.AppPreferences;

import json.JsonUtils;

public class LocalStatusManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile LocalStatusManager instance;
    /**
     * Stays the all-zero default when fromJson yields null for the stored preference.
     */
    private LocalStatus status = new LocalStatus();

    private LocalStatusManager() {
        LocalStatus obj = JsonUtils.fromJson(AppPreferences.getInstance().getString("function_guide_config_obj", null), LocalStatus.class);
        if (obj != null) {
            status = obj;
        }
    }

    public static LocalStatusManager getInstance() {
        if (instance == null) {
            synchronized (LocalStatusManager.class) {
                if (instance == null) {
                    instance = new LocalStatusManager();
                }
            }
        }

        return instance;
    }

    public boolean isFlag512() {
        return hasFlag(512);
    }

    public boolean isFlag2() {
        return hasFlag(2);
    }

    public boolean isFlag4() {
        return hasFlag(4);
    }

    public boolean isFlag256() {
        return hasFlag(256);
    }

    public boolean isFlag1() {
        return hasFlag(1);
    }

    private boolean hasFlag(int flag) {
        // E.g. mask 258 (256|2) answers true for 256 and 2, and false for 4.
        return (status.flagSetCamera & flag) != 0;
    }

    private void saveStatus() {
        AppPreferences.getInstance().putString("function_guide_config_obj", JsonUtils.toJson(status));
    }

    public boolean setFlag32() {
        return setFlag(32);
    }

    private boolean setFlag(int flag) {
        // An already set bit means no write and a false result. E.g. from mask 2, setFlag(1) makes
        // 3, saves and returns true.
        if (hasFlag(flag)) {
            return false;
        }
        status.flagSetCamera |= flag;
        saveStatus();
        return true;
    }

    public boolean setFlag512() {
        return setFlag(512);
    }

    public void setFlag2() {
        setFlag(2);
    }

    public void setFlag1() {
        setFlag(1);
    }

    // Flag 256 is read by the duet and video play pages (which then set 32) but set nowhere else:
    // PublishActivity's one-time "initialize" is its setter. Flag 32 is set there and read nowhere
    // else: the video page's play-time tip check reads it.
    public boolean isInitialized() {
        // Same bit as isFlag256.
        return hasFlag(256);
    }

    public void initialize() {
        setFlag(256);
    }

    public boolean isPlayTipDisabled() {
        return hasFlag(32);
    }

    @Keep
    private class LocalStatus {
        int appSettings = 0;
        int flagSetCamera = 0;
    }
}
