/*
 * Gathers settings in a Builder and starts processing as soon as the manager is constructed.
 * Constructing it builds a ProcessInfo and a ProcessHandler, whose constructor starts its thread
 * and posts setup at once. onStop and release only post messages to that handler. Fields left
 * unset on the Builder keep Java defaults: 0 for duet type and size, which means default output
 * size, and null for paths and listener.
 */
package com.galviza.lannetro.media.process;

import android.content.Context;

public class ProcessManager {
    private ProcessInfo mProcessInfo;
    private ProcessHandler mProcessHandler;

    public ProcessManager(ProcessManager.Builder builder) {
        this.mProcessInfo = new ProcessInfo(builder.duetType,
                builder.cameraFile, builder.videoFile,
                builder.videoWidth, builder.videoHeight,
                builder.mediaCodecListener);
        mProcessHandler = new ProcessHandler(builder.context, mProcessInfo);
    }

    /**
     * Posts RELEASE and drops both references; onStop dereferences mProcessHandler, so it must be
     * called before this.
     */
    public void release() {
        if (mProcessHandler != null) {
            mProcessHandler.release();
            mProcessHandler = null;
        }

        if (mProcessInfo != null) {
            mProcessInfo = null;
        }
    }

    public void onStop() {
        mProcessHandler.onStop();
    }

    public static class Builder {
        public String cameraFile;
        public int duetType;
        public Context context;
        public String videoFile;

        public OnProcessListener mediaCodecListener;
        public int videoWidth;
        public int videoHeight;

        /**
         * Stores the application context, not the caller's, for the handler's use.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public ProcessManager build() {
            return new ProcessManager(this);
        }

        public ProcessManager.Builder setCameraFile(String cameraFile) {
            this.cameraFile = cameraFile;
            return this;
        }

        public ProcessManager.Builder setCodecListener(OnProcessListener listener) {
            this.mediaCodecListener = listener;
            return this;
        }

        public ProcessManager.Builder setDuetType(int duetType) {
            this.duetType = duetType;
            return this;
        }

        public ProcessManager.Builder setVideoFile(String videoFile) {
            this.videoFile = videoFile;
            return this;
        }

        public ProcessManager.Builder setVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        public ProcessManager.Builder setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }
    }
}
