// Stand-in for the Aliyun short-video SDK (proprietary, not served; the recording/editing engine is not rebuilt): the camera recorder.
package com.aliyun.recorder.supply;

import android.view.SurfaceView;

import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter;
import com.aliyun.svideo.sdk.external.struct.effect.EffectPaster;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;

public interface AliyunIRecorder {
    AliyunIClipManager getClipManager();

    void setDisplayView(SurfaceView view);

    void setMediaInfo(MediaInfo info);

    int getCameraCount();

    void setCamera(CameraType type);

    int switchCamera();

    void setLight(FlashType type);

    void setZoom(float zoom);

    void setFocus(float x, float y);

    void setRotation(int rotation);

    void setBeautyLevel(int level);

    void setBeautyStatus(boolean enabled);

    void needFaceTrackInternal(boolean need);

    void setFaceTrackInternalMaxFaceCount(int count);

    void setFaceTrackInternalModelPath(String path);

    void setOnFrameCallback(OnFrameCallBack callback);

    void setOnTextureIdCallback(OnTextureIdCallBack callback);

    void setRecordCallback(RecordCallback callback);

    void setEncoderInfoCallback(EncoderInfoCallback callback);

    void setGop(int gop);

    void setRate(float rate);

    void setMute(boolean mute);

    void setOutputPath(String path);

    void applyFilter(EffectFilter filter);

    void addPaster(EffectPaster paster);

    void removePaster(EffectPaster paster);

    void startPreview();

    void stopPreview();

    void startRecording();

    void stopRecording();

    void cancelRecording();

    void finishRecording();

    void destroy();
}
