/*
 * Integer codes for the camera flash modes and the default 16:9 aspect ratio shared by the camera
 * code.
 */
package com.galviza.lannetro.camera.utils;

public interface Constants {

    int FLASH_OFF = 0;
    int FLASH_ON = 1;
    int FLASH_TORCH = 2;
    int FLASH_AUTO = 3;
    int FLASH_RED_EYE = 4;

    AspectRatio DEFAULT_ASPECT_RATIO = AspectRatio.of(16, 9);
}
