/*
 * Wraps an MvMediaRecorder in start, stop and destroy calls, building it through the folder-audio
 * constructor with the builder's context, folder, bitmaps and listener. The recorder's thread
 * starts as soon as the wrapper is built. After a stop or destroy, the reference is cleared, so
 * further calls do nothing.
 */
package com.galviza.lannetro.mv.recorder;

import android.content.Context;

import com.galviza.lannetro.mv.core.OnRecordListener;
import com.galviza.lannetro.effect.log.LogHelper;

import java.util.List;

public class MvMediaRecorderExt {

    private final static String TAG = "MvMediaRecorderExt";

    private MvMediaRecorder mMvMediaRecorder;

    public MvMediaRecorderExt(Builder builder) {
        // The recorder thread is created and started here, before any record call.
        mMvMediaRecorder = new MvMediaRecorder(builder.context, builder.folder, builder.bitmaps);
        mMvMediaRecorder.setRecordListener(builder.onRecordListener);
    }

    public void onDestroy() {
        LogHelper.i(TAG, "onDestroy");
        if (mMvMediaRecorder != null) {
            // Queues the recorder's release, which quits its thread.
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

    public void onStopRecord() {
        LogHelper.i(TAG, "onStopRecord");
        if (mMvMediaRecorder != null) {
            // The recorder's stop already queues its own release, so the reference is dropped and
            // a later onDestroy does nothing.
            mMvMediaRecorder.stopRecorder();
            mMvMediaRecorder = null;
        }
    }


    /**
     * Public fields with chaining setters; build creates the wrapper and its recorder right away.
     */
    public static class Builder {
        public Context context;
        public String folder;
        public List<String> bitmaps;
        public OnRecordListener onRecordListener;
        public String musicPath;
        public long startTime;
        public long endTime;
        public long sourceTime;

        /**
         * Context is the one required value; the others stay null or zero unless set.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setFolder(String folder) {
            this.folder = folder;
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

        public Builder setAudioEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setSourceTime(long startTime) {
            this.sourceTime = startTime;
            return this;
        }

        public Builder setBitmaps(List<String> bitmaps) {
            this.bitmaps = bitmaps;
            return this;
        }

        public Builder setRecordListener(OnRecordListener onRecordListener) {
            this.onRecordListener = onRecordListener;
            return this;
        }

        public MvMediaRecorderExt build() {
            return new MvMediaRecorderExt(this);
        }
    }
}
