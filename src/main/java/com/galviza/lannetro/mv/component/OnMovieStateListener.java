/*
 * Callbacks that report a movie finishing its preparation and being released.
 */
package com.galviza.lannetro.mv.component;

public interface OnMovieStateListener {
    void moviePrepareSucess();
    void movieRelease();
}
