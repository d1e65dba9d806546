/*
 * Names the two render sources, camera and video, and maps each to a fixed int code through asInt.
 */
package com.galviza.lannetro.media.utils;

public enum RenderEnum {
    CAMERA,
    VIDEO;

    public int asInt() {
        switch (this) {
            case CAMERA:
                return 0;

            case VIDEO:
                return 1;

            default:
                throw new IllegalStateException("Unknown Object!");
        }
    }

}
