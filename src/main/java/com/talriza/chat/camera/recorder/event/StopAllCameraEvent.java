package com.talriza.chat.camera.recorder.event;

import androidx.annotation.Keep;

/**
 * 要求所有的录制, 拍照, 上传等等停止操作
 */
@Keep
public class StopAllCameraEvent {
}
