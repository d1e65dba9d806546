package com.talriza.chat.camera.edit.bean;

/**
 * Simple holder of a boolean flag.
 */
public class Flag {
    /**
     * Starts false and is public, so callers can read or set it without going through the methods.
     */
    public boolean enabled = false;

    /**
     * Disable the flag.
     */
    public void disable() {
        enabled = false;
    }

    /**
     * Enable the flag.
     */
    public void enable() {
        enabled = true;
    }
}
