package com.talriza.chat.camera.util;

import android.content.Context;

import com.talriza.chat.camera.recorder.common.util.LannetroResourceInstaller;

/**
 * The camera's bundled resources (face model, filters, watermark): the installer that copies the
 * "lannetro" assets into the files directory and expands them. init and prepare do the same.
 */
public class CameraResourceUtils extends LannetroResourceInstaller {
    public static void prepare(Context context) {
        init(context);
    }
}
