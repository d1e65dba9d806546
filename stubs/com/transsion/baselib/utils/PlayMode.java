// Stand-in for the Transsion baselib module (not in the tree, not served): how a video is played (value stored in history rows).
package com.transsion.baselib.utils;

public enum PlayMode {
    STREAM(1), DOWNLOAD(2), LOCAL(3);

    private final int value;

    PlayMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
