package com.talriza.chat.camera.util;

import android.content.Context;

import app.util2.AndroidUtils;
import app.util2.FileUtils2;

/**
 * Prepares the camera's storage once the write permission is granted (MainTabActivity, after the
 * bundled camera resources): the folder photos and videos are saved to and the camera's cache folder.
 */
public class CameraUtil {

    public void init(Context context) {
        if (context == null) return;
        // getCameraDirectory creates DCIM/Camera (or the app's files folder) when it is missing.
        AndroidUtils.getCameraDirectory(context);
        FileUtils2.createDirIfMissing(FileUtils2.lannetroCacheDir);
    }
}
