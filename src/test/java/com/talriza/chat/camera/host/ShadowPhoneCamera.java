package com.talriza.chat.camera.host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for a phone's camera under Robolectric: Robolectric's camera, whose parameters offer a phone's 16:9
 * preview and picture sizes (1920x1080, 1280x720) beside its own 4:3 ones, so the recorder's camera opens. Its
 * frames come from the GL preview stand-in (ShadowRecorderSurfaceView). A test adds the cameras with
 * ShadowCamera.addCameraInfo; without them no camera opens.
 */
@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {
    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        parameters.set("preview-size-values", "1920x1080,1280x720,640x480,320x240");
        parameters.set("picture-size-values", "1920x1080,1280x720,640x480,320x240");
        return parameters;
    }
}
