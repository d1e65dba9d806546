package com.galviza.lannetro.camera.camera;

/**
 * Exposure compensation presets, as the camera's "exposure-compensation" parameter value.
 */
public enum Exposure {
    AUTO("0");

    private final String value;

    Exposure(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }
}
