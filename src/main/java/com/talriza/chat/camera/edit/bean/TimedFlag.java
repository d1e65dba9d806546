/*
 * Extends the boolean Flag with a second active state plus kind, level or label, count and a
 * duration that defaults to 1000 ms. setActive also enables the base flag, disable clears both,
 * and toggle flips only active.
 */
package com.talriza.chat.camera.edit.bean;

public class TimedFlag extends Flag {
    public int kind;
    public int unsetValue = -1;
    public boolean active = false;
    public String label;
    public int level;
    public int count;
    public long durationMs = 1000;

    public TimedFlag(int kind, int level, int count) {
        this.kind = kind;
        this.level = level;
        this.count = count;
    }

    public TimedFlag(int kind, String label, int count) {
        this.kind = kind;
        this.label = label;
        this.count = count;
    }

    public void toggle() {
        active = !active;
    }

    @Override
    public void disable() {
        super.disable();
        active = false;
    }

    public boolean isUnset() {
        return kind == -1;
    }

    public void setActive(boolean active) {
        super.enable();
        this.active = active;
    }
}
