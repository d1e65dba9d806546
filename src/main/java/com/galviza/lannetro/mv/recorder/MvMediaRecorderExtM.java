/*
 * Wraps an MvMediaRecorder built from a Builder's fields and forwards lifecycle calls to it. Each
 * lifecycle method checks for null first, and both onStopRecord and onDestroy drop the recorder,
 * so whichever runs first ends the wrapper's use and later calls only log.
 */
package com.galviza.lannetro.mv.recorder;

import android.content.Context;

import com.galviza.lannetro.mv.core.OnMvListener;
import com.galviza.lannetro.mv.core.OnRecordListener;
import com.galviza.lannetro.effect.log.LogHelper;

import java.util.List;

public class MvMediaRecorderExtM {

    private static final String TAG = "MvMediaRecorderExt";
    private MvMediaRecorder mMvMediaRecorder;

    /**
     * The recorder gets every Builder field, with unset times as 0 and unset references as null;
     * the record listener is attached after construction.
     */
    public MvMediaRecorderExtM(Builder builder) {
        mMvMediaRecorder = new MvMediaRecorder(builder.context, builder.folder, builder.musicPath, builder.startTime, builder.endTime, builder.sourceTime, builder.bitmaps, builder.onMvListener);
        mMvMediaRecorder.setRecordListener(builder.onRecordListener);
    }

    public void onDestroy() {
        LogHelper.i(TAG, "onDestroy");
        if (mMvMediaRecorder != null) {
            mMvMediaRecorder.release();
            mMvMediaRecorder = null;
        }
    }

    public void onStartRecord() {
        LogHelper.i(TAG, "onStartRecord");
        if (mMvMediaRecorder != null) {
            mMvMediaRecorder.startRecorder();
        }
    }

    /**
     * Stopping also drops the reference, so a following onDestroy finds null and does not call
     * release on this recorder.
     */
    public void onStopRecord() {
        LogHelper.i(TAG, "onStopRecord");
        if (mMvMediaRecorder != null) {
            mMvMediaRecorder.stopRecorder();
            mMvMediaRecorder = null;
        }
    }

    /**
     * Fields are public and each setter returns this for chaining; build() can be called with any
     * subset set.
     */
    public static class Builder {

        public String folder;
        public  List<String> bitmaps;
        public OnRecordListener onRecordListener;

        public OnMvListener onMvListener = null;


        public Context context;
        public String musicPath;
        public long startTime;
        public long endTime;
        public long sourceTime;

        public Builder(Context context) {
            this.context = context;
        }

        public MvMediaRecorderExtM build() {
            return new MvMediaRecorderExtM(this);
        }

        public Builder setAudioEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setAudioPath(String musicPath) {
            this.musicPath = musicPath;
            return this;
        }

        public Builder setAudioStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setBitmaps(List<String> bitmaps) {
            this.bitmaps = bitmaps;
            return this;
        }

        public Builder setFolder(String folder) {
            this.folder = folder;
            return this;
        }

        public Builder setOnMvListener(OnMvListener onMvListener) {
            this.onMvListener = onMvListener;
            return this;
        }

        public Builder setRecordListener(List<String> bitmaps) {
            this.bitmaps = bitmaps;
            return this;
        }

        public Builder setSourceTime(long sourceTime) {
            this.sourceTime = sourceTime;
            return this;
        }
    }
}
