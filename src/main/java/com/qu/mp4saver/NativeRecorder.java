/*
 * Exposes a native recording engine as static methods, each of which, apart from init, takes the
 * long handle that init returns and release accepts. Audio can reach the engine as a source handle
 * through aSource or as timestamped byte chunks through audioData. CallBack groups the error,
 * encoder-info, exit and duration notifications, but setCallBack takes its listener only as a
 * plain Object, so the compiler does not check its type.
 */
package com.qu.mp4saver;

import com.aliyun.sys.AbstractNativeLoader;

public class NativeRecorder extends AbstractNativeLoader {
    public interface CallBack {
        void onError(int errorCode);

        /**
         * Carries nine long values that the interface does not name.
         */
        void onEncoderInfoBack(long info1, long info2, long info3, long info4, long info5, long info6, long info7, long info8, long info9);

        void onExit(int exitCode);

        void onDuration(long duration);
    }

    public static native long init();

    public static native void release(long handle);

    public static native void aSource(long handle, long audioSource);

    public static native void vSource(long handle, long videoSource);

    public static native int prepareVideo(long handle, int width, int height, String outputPath);

    public static native void setParam(long handle, int key, int value);

    public static native void audioData(long handle, long timestamp, int length, byte[] data);

    public static native void stop(long handle);

    public static native void setCallBack(long handle, Object callback);

    public static native void quietAudioStream(long handle, boolean quiet);

    public static native void chooseStream(long handle, int videoStream, int audioStream);

    public static native int start(long handle);

    public static native void setMaxFrameDiff(long handle, long maxFrameDiff);

    public static native void cancel(long handle);
}
