package com.talriza.chat.camera.edit.helper;

/**
 * Editor-wide state of the last seek: EditorActivity marks a finished seek and drops playback
 * progress ticks until one has finished. Nothing is pending at start.
 */
public class SeekStateHelper {
    private static volatile SeekStateHelper instance;

    private volatile boolean seekCompleted = true;

    public static SeekStateHelper getInstance() {
        if (instance == null) {
            synchronized (SeekStateHelper.class) {
                if (instance == null) {
                    instance = new SeekStateHelper();
                }
            }
        }
        return instance;
    }

    public void onSeekCompleted() {
        seekCompleted = true;
    }

    public boolean isSeekCompleted() {
        return seekCompleted;
    }
}
