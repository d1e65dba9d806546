/*
 * Picks between the two camera APIs, each tied to a fixed int code.
 */
package com.galviza.lannetro.camera.contract;

/**
 * desc 摄像头类型
 */
public enum CameraType {
    /**
     * 使用Camera1
     */
    CAMERA_API_1(0),
    /**
     * 使用Camera2
     */
    CAMERA_API_2(1),
    ;
    private final int type;

    CameraType(int type) {
        this.type = type;
    }

    /**
     * Returns 0 for CAMERA_API_1 and 1 for CAMERA_API_2.
     */
    public int getType() {
        return type;
    }
}
