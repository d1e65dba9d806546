// Stand-in for the Aliyun short-video SDK (proprietary, not served; the recording engine is not rebuilt):
// a recorder that keeps its settings and parts bookkeeping but records nothing. Starting a recording
// reports onError(ERROR_ENGINE_UNAVAILABLE); stopping reports an invalid (empty) clip.
package com.aliyun.recorder;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.aliyun.recorder.supply.AliyunIClipManager;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.recorder.supply.EncoderInfoCallback;
import com.aliyun.recorder.supply.RecordCallback;
import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter;
import com.aliyun.svideo.sdk.external.struct.effect.EffectPaster;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;

import java.util.ArrayList;
import java.util.List;

public final class AliyunRecorderCreator {
    public static final int ERROR_ENGINE_UNAVAILABLE = -1;

    private AliyunRecorderCreator() {
    }

    public static AliyunIRecorder getRecorderInstance(Context context) {
        return new Recorder();
    }

    private static final class Parts implements AliyunIClipManager {
        private int maxDuration;
        private int minDuration;

        @Override
        public void setMaxDuration(int maxDuration) {
            this.maxDuration = maxDuration;
        }

        @Override
        public int getMaxDuration() {
            return maxDuration;
        }

        @Override
        public void setMinDuration(int minDuration) {
            this.minDuration = minDuration;
        }

        @Override
        public int getMinDuration() {
            return minDuration;
        }

        @Override
        public int getDuration() {
            return 0;
        }

        @Override
        public int getPartCount() {
            return 0;
        }

        @Override
        public List<String> getVideoPathList() {
            return new ArrayList<>();
        }

        @Override
        public void deletePart() {
        }

        @Override
        public void deleteAllPart() {
        }
    }

    private static final class Recorder implements AliyunIRecorder {
        private final Parts parts = new Parts();
        private final Handler main = new Handler(Looper.getMainLooper());
        private CameraType camera = CameraType.FRONT;
        private RecordCallback callback;

        @Override
        public AliyunIClipManager getClipManager() {
            return parts;
        }

        /**
         * The view is dropped here and nothing is ever drawn on it, unlike the SDK's recorder,
         * which renders the camera preview into the view it is given.
         */
        @Override
        public void setDisplayView(SurfaceView view) {
        }

        @Override
        public void setMediaInfo(MediaInfo info) {
        }

        @Override
        public int getCameraCount() {
            return Camera.getNumberOfCameras();
        }

        @Override
        public void setCamera(CameraType type) {
            camera = type;
        }

        /**
         * Only the stored camera type flips between FRONT and BACK; no camera is opened or
         * switched, unlike the SDK's recorder, which moves the live preview to the other camera.
         */
        @Override
        public int switchCamera() {
            camera = camera == CameraType.FRONT ? CameraType.BACK : CameraType.FRONT;
            return camera.getType();
        }

        @Override
        public void setLight(FlashType type) {
        }

        @Override
        public void setZoom(float zoom) {
        }

        @Override
        public void setFocus(float x, float y) {
        }

        @Override
        public void setRotation(int rotation) {
        }

        @Override
        public void setBeautyLevel(int level) {
        }

        @Override
        public void setBeautyStatus(boolean enabled) {
        }

        @Override
        public void needFaceTrackInternal(boolean need) {
        }

        @Override
        public void setFaceTrackInternalMaxFaceCount(int count) {
        }

        @Override
        public void setFaceTrackInternalModelPath(String path) {
        }

        @Override
        public void setOnFrameCallback(OnFrameCallBack callback) {
        }

        @Override
        public void setOnTextureIdCallback(OnTextureIdCallBack callback) {
        }

        @Override
        public void setRecordCallback(RecordCallback callback) {
            this.callback = callback;
        }

        @Override
        public void setEncoderInfoCallback(EncoderInfoCallback callback) {
        }

        @Override
        public void setGop(int gop) {
        }

        @Override
        public void setRate(float rate) {
        }

        @Override
        public void setMute(boolean mute) {
        }

        @Override
        public void setOutputPath(String path) {
        }

        @Override
        public void applyFilter(EffectFilter filter) {
        }

        @Override
        public void addPaster(EffectPaster paster) {
        }

        @Override
        public void removePaster(EffectPaster paster) {
        }

        /**
         * No camera is opened and no preview starts here, unlike the SDK's recorder, where this
         * call begins the camera preview.
         */
        @Override
        public void startPreview() {
        }

        @Override
        public void stopPreview() {
        }

        @Override
        public void startRecording() {
            final RecordCallback cb = callback;
            if (cb != null) {
                main.post(() -> cb.onError(ERROR_ENGINE_UNAVAILABLE));
            }
        }

        @Override
        public void stopRecording() {
            final RecordCallback cb = callback;
            if (cb != null) {
                main.post(() -> cb.onComplete(false, 0));
            }
        }

        @Override
        public void cancelRecording() {
        }

        @Override
        public void finishRecording() {
            final RecordCallback cb = callback;
            if (cb != null) {
                main.post(() -> cb.onError(ERROR_ENGINE_UNAVAILABLE));
            }
        }

        @Override
        public void destroy() {
            callback = null;
        }
    }
}
