/*
 * Callback pair for player lifecycle: one fires when the player is prepared, one when it is
 * released.
 */
package com.galviza.lannetro.mv.core;

public interface OnMvListener {
    void onPlayerPrepared();

    void onPlayerReleased();
}
