// Stand-in for the Transsion player SDK (vendor, not in the tree, not served): a playback error.
package com.transsion.player.orplayer;

public class PlayError {
    private final int errorCode;
    private final String errorMessage;

    public PlayError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
