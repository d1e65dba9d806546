package com.galviza.lannetro.camera.camera;

/**
 * Result of opening (or switching, or resizing) the camera.
 */
public interface CameraListener {
    void onOpenSuccess();

    void onOpenFail();
}
