/*
 * Base class for animated backgrounds that deliver decoded frames, either from a GIF or from an
 * image sequence. The constructor starts a background HandlerThread. start stores the path and
 * listener, posts the subclass's init to that thread and sets INITIALIZED. Each frame message
 * (what = 1) is handled under mLock. It fills the current slot of the two-bitmap buffer through
 * updateFrame, hands that bitmap to the listener, swaps slots and schedules the next message. Code
 * in this class never sets PLAYING and never sends the first frame message. release ends the
 * thread and recycles both buffers.
 */
package com.galviza.effect.bg;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.galviza.utils.Logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * 抽象 seq与gif动态背景类
 *
 *                 使用方式
 *
 * 1、start()
 * 2、在{@link AbstractAnimBackgroud.OnBackgroundBitmapAvailableListener}接口回调中获取bitmap
 * 3、用完后调用release() 避免资源泄露
 * </pre>
 */

public abstract class AbstractAnimBackgroud implements IAnimatedBg {
    public static final String TAG = "TS/bg";

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface AnimBgState {
    }

    /**
     * 未初始化
     */
    public static final int UNINITIALIZED = 1;
    /**
     * 初始化完成
     */
    public static final int INITIALIZED = 1 << 1;
    /**
     * 停止播放
     */
    public static final int STOP = 1 << 2;
    /**
     * 	播放中
     */
    public static final int PLAYING = 1 << 3;


    /**
     * <pre>
     * 由于GIF解码有耗时，SeqImage需要访问IO
     * gif：
     *      第一个索引缓存当前已经解码的bitmap，第二个索引缓存下一帧的bitmap（异步）
     * seq：
     *      第一个缓存当前的bitmap，第二个索引用于缓存下一张图片的bitmap（异步）
     * </pre>
     */
    protected Bitmap[] frameBitmap = new Bitmap[2];
    /**
     * Zero-length array used only as a monitor. It serializes frame handling with release, so a
     * frame is never delivered after the listener has been cleared.
     */
    protected byte[] mLock = new byte[0];
    /**
     * Buffer slot for the next frame. It is always 0 or 1.
     */
    protected int index = 0;
    /**
     * 动态背景播放速度，默认为1
     */
    protected float speed = 1.0f;
    /**
     * 记录播放状态
     */
    protected int playState = UNINITIALIZED;

    /**
     * gif路径 或者图像序列路径
     */
    protected String pathDesc;
    /**
     * Bound to the background thread's looper. It is null after release, so reset and start must
     * not be called once an instance has been released.
     */
    protected Handler mHandler;
    protected OnBackgroundBitmapAvailableListener mListener;
    /**
     * Passed to the listener with every frame. Nothing in this class assigns it.
     */
    protected String framePath;

    protected AbstractAnimBackgroud() {
        HandlerThread thread = new HandlerThread("sdk::bg", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                synchronized (mLock) {
                    if (mListener != null) {
                        if (playState != PLAYING) {
                            return;
                        }
                        // The returned delay is in milliseconds. For example, delay 100 at speed 2
                        // schedules the next frame after 50 ms, at speed 0.5 after 200 ms, and at
                        // speed 3 after 33 ms, because the cast truncates.
                        int delay = updateFrame(frameBitmap[index]);
                        if (delay > 0) {
                            mListener.onBackgroundBitmapAvailable(frameBitmap[index], framePath);
                            // Swaps 0 and 1, so the bitmap just given to the listener is not
                            // overwritten by the next decode.
                            index = (index + 1) % 2;
                            mHandler.sendEmptyMessageDelayed(1, (long) (delay / speed));
                        } else {
                            // A delay of 0 or less delivers nothing and immediately retries the
                            // same slot.
                            mHandler.sendEmptyMessageDelayed(1, 0);
                        }
                    }
                }
            }
        };
    }

    public abstract void init();

    public abstract int updateFrame(Bitmap bitmap);

    @Override
    public void release() {
        Logger.i(AbstractAnimBackgroud.TAG, "------动图背景 release-------");
        // Runs under mLock, so a frame callback already in progress finishes before the handler
        // and listener are cleared. Bitmaps are recycled only after that.
        synchronized (mLock) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.getLooper().quit();
                mHandler = null;
                Logger.i(TAG, "------动图背景 线程退出-------");
            }
            mListener = null;
        }
        int len = frameBitmap.length;
        for (int i = 0; i < len; i++) {
            if (frameBitmap[i] != null && !frameBitmap[i].isRecycled()) {
                frameBitmap[i].recycle();
                frameBitmap[i] = null;
            }
        }
        playState = UNINITIALIZED;
    }

    /**
     * 移除待处理的帧消息并置为停止状态
     */
    protected void reset() {
        // Cancels pending frame ticks only. A frame already being handled still runs to
        // completion.
        mHandler.removeMessages(1);
        mHandler.removeMessages(1);
        mHandler.removeMessages(1);
        playState = STOP;
    }

    @Override
    public void setSpeed(float speed) {
        Logger.i(TAG, "动态背景播放倍速改变-->" + this.speed + "-->" + speed);
        // Only delays scheduled after this call use the new speed. An already queued message keeps
        // its old delay.
        this.speed = speed;
    }

    @Override
    public void start(String pathDesc, OnBackgroundBitmapAvailableListener listener) {
        // A null or empty path is rejected before any field changes.
        if (TextUtils.isEmpty(pathDesc)) {
            throw new IllegalArgumentException("参数不能为空");
        }
        this.pathDesc = pathDesc;
        this.mListener = listener;
        // init runs on the background thread after start returns, not on the caller's thread.
        mHandler.post(this::init);
        playState = INITIALIZED;
        Logger.i(TAG, "------动图背景 start-------");
    }

    @Override
    public void stop() {
        Logger.i(TAG, "------动图背景 stop-------");
        reset();
        playState = STOP;
    }

    @Override
    public int getState() {
        // Returns one of the four state constants, which have the distinct bit values 1, 2, 4 and
        // 8.
        return playState;
    }

    /**
     * 回调的是解码好的bitmap
     */
    @FunctionalInterface
    public interface OnBackgroundBitmapAvailableListener {
        /**
         * bitmap为gif解码后的bitmap；framePath为图像序列中图像的路径
         *
         * @param bitmap      位图
         * @param framePath 图像序列中第index帧的图像路径
         */
        void onBackgroundBitmapAvailable(Bitmap bitmap, String framePath);
    }
}
