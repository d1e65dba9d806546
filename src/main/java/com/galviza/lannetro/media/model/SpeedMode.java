package com.galviza.lannetro.media.model;

/**
 * Recording speed, by the position of the speed buttons (1 to 5: 0.5x, 0.75x, 1x, 1.5x, 2x).
 * The recorder stretches or compresses the recorded time by this factor.
 */
public enum SpeedMode {
    MODE_EXTRA_SLOW(1, 0.5f),
    MODE_SLOW(2, 0.75f),
    MODE_NORMAL(3, 1.0f),
    MODE_FAST(4, 1.5f),
    MODE_EXTRA_FAST(5, 2.0f);

    private final int value;
    private final float speed;

    SpeedMode(int value, float speed) {
        this.value = value;
        this.speed = speed;
    }

    public int getValue() {
        return value;
    }

    public float getSpeed() {
        return speed;
    }

    /** The mode of a button position; an unknown position is normal speed. */
    public static SpeedMode valueOf(int value) {
        for (SpeedMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return MODE_NORMAL;
    }
}
