/*
 * Receives preview progress as a percentage of the movie's frames played so far.
 */
package com.galviza.lannetro.mv.core;

public interface OnDisplayListener {
    void updateProgress(float process);
}
