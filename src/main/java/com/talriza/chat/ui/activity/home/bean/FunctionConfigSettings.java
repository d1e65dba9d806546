/*
 * Holds foreground and background pull intervals for the common config API. getSyncInterval picks
 * one by app state and returns 0 when no intervals were set, as after the no-argument constructor.
 */
package com.talriza.chat.ui.activity.home.bean;

import androidx.annotation.Keep;

@Keep
public class FunctionConfigSettings {

    private SyncInterval commonConfigPullApi;

    @Keep
    public FunctionConfigSettings(long backend, long front) {
        commonConfigPullApi = new SyncInterval();
        commonConfigPullApi.backendPullInterval = backend;
        commonConfigPullApi.frontPullInterval = front;
    }
    @Keep
    public FunctionConfigSettings() {

    }
    /**
     * Inner, non-static class, so each instance is tied to an enclosing FunctionConfigSettings.
     */
    @Keep
    public class SyncInterval {
        long frontPullInterval = 0;
        long backendPullInterval = 0;

        public long getBackend() {
            return backendPullInterval;
        }

        public long getFront() {
            return frontPullInterval;
        }
    }

    public long getSyncInterval(boolean foreground) {
        if (commonConfigPullApi == null) {
            return 0;
        }

        return foreground ? commonConfigPullApi.getFront() : commonConfigPullApi.getBackend();
    }
}
