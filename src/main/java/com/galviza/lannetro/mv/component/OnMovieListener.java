/*
 * Callbacks from GLMovieComponent, fired after prepare reaches ready and after release.
 */
package com.galviza.lannetro.mv.component;

public interface OnMovieListener {
    void onPlayerPrepared();

    void onPlayerReleased();
}
