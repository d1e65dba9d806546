// Stand-in for the Aliyun short-video SDK (proprietary, not served; the recording/editing engine is not rebuilt): camera preview frames.
package com.qu.preview.callback;

import android.hardware.Camera;

public interface OnFrameCallBack {
    void onFrameBack(byte[] bytes, int width, int height, Camera.CameraInfo info);
}
