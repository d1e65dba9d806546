package com.talriza.chat.camera.widget;

/**
 * Told the index of the record speed the user picked in the speed menu.
 */
public interface SpeedChangeListener {
    void onSpeedChanged(int speedIndex);
}
