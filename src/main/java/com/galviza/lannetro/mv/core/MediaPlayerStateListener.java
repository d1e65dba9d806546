/*
 * Tells a listener when MvPlayer's music player is prepared or restarted.
 */
package com.galviza.lannetro.mv.core;

public interface MediaPlayerStateListener {
    void mediaPlayerHasPrepared();

    void mediaPlayerHasStarted();
}
