/*
 * Process-wide facade that forwards every call to one controller. The controller is chosen when
 * the singleton is constructed, using the static ANIM_TYPE (default SEQ). getInstance uses
 * double-checked locking to create it. release releases the controller and clears the instance, so
 * the next getInstance builds a new one using the type set at that time. For that reason,
 * setAnimBgType affects only instances created afterwards.
 */
package com.galviza.effect.bg;

import com.galviza.effect.bg.gif.GifAnimBgController;
import com.galviza.effect.bg.seq.SeqImageAnimBgController;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * 唯一的动态背景单例类，支持全局设置背景类型：
 * {@link #setAnimBgType(int)} 注意这个方法要早于{@link #getInstance()}
 *
 * seq：图像序列
 * gif：格式gif
 * </pre>
 */
public final class AnimatedBackground implements IAnimatedBg {

    /**
     * Type codes read by the constructor. Any other value leaves controller null.
     */
    public static final int GIF = 1;
    public static final int SEQ = 2;

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface AnimBgType {
    }

    private IAnimatedBg controller;
    /**
     * volatile is needed so that double-checked locking publishes only a fully constructed
     * instance to other threads.
     */
    private static volatile AnimatedBackground mInstance;
    private static int ANIM_TYPE = SEQ;

    private AnimatedBackground() {
        if (ANIM_TYPE == SEQ) {
            controller = new SeqImageAnimBgController();
        } else if (ANIM_TYPE == GIF) {
            controller = new GifAnimBgController();
        }
    }

    /**
     * The first null check avoids taking the lock once the instance exists. The second check stops
     * two racing threads from both constructing one.
     */
    public static AnimatedBackground getInstance() {
        if (mInstance == null) {
            synchronized (AnimatedBackground.class) {
                if (mInstance == null) {
                    mInstance = new AnimatedBackground();
                }
            }
        }
        return mInstance;
    }

    @Override
    public synchronized void release() {
        // After this, stop is a no-op. Call getInstance again to get a working instance before
        // calling start.
        if (controller != null) {
            controller.release();
            controller = null;
        }
        // Clears the instance under the same class lock that getInstance uses.
        synchronized (AnimatedBackground.class) {
            mInstance = null;
        }
    }

    @Override
    public synchronized void start(String pathDesc, AbstractAnimBackgroud.OnBackgroundBitmapAvailableListener listener) {
        controller.start(pathDesc, listener);
    }

    @Override
    public synchronized void stop() {
        if (controller != null) {
            controller.stop();
        }
    }

    /**
     * 设置全局动图背景类型
     */
    public static void setAnimBgType(@AnimBgType int type) {
        // Not synchronized. It is read only by the constructor, so an instance that already exists
        // keeps its controller type.
        ANIM_TYPE = type;
    }

    @Override
    public int getState() {
        return controller.getState();
    }

    @Override
    public void setSpeed(float speed) {
        controller.setSpeed(speed);
    }
}
