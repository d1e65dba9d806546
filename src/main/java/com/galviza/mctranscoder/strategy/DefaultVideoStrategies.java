/*
 * Builds ready-made DefaultVideoStrategy objects for the Transcoder library, each with an exact
 * output size, a bit rate, 30 frames per second and a key frame interval in seconds. The
 * fixed-size lannetro methods all delegate to lannetroResolution(int, int), so they share its bit
 * rate and interval. The four-argument overload lets the caller choose those two values.
 */
package com.galviza.mctranscoder.strategy;

import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;

/**
 * Default video strategies.
 */
public class DefaultVideoStrategies {

    /**
     * 500 * 1000 = 500,000 bits per second, with a key frame every 3 seconds, which is every 90
     * frames at 30 fps.
     */
    public static DefaultVideoStrategy for360x480() {
        return DefaultVideoStrategy
                .exact(360, 480)
                .bitRate(500 * 1000) // 500k
                .frameRate(30)
                .keyFrameInterval(3f)
                .build();
    }

    public static DefaultVideoStrategy for720x1280() {
        return DefaultVideoStrategy
                .exact(720, 1280)
                .bitRate(2 * 1000 * 1000)
                .frameRate(30)
                .keyFrameInterval(3f)
                .build();
    }

    /**
     * 10 * 1000 * 1000 = 10,000,000 bits per second, and an interval of 1f gives a key frame every
     * 30 frames at 30 fps.
     */
    public static DefaultVideoStrategy lannetroResolution(int width,int height) {
        return DefaultVideoStrategy
                .exact(width, height)
                .bitRate(10 *  1000 * 1000)
                .frameRate(30)
                .keyFrameInterval(1f)
                .build();
    }

    /**
     * Each fixed size below reuses the 10,000,000 bit rate and 1 second interval from
     * lannetroResolution(int, int).
     */
    public static DefaultVideoStrategy lannetro720x640() {
        return DefaultVideoStrategies.lannetroResolution(720, 640);
    }

    public static DefaultVideoStrategy lannetro720x1280() {
        return DefaultVideoStrategies.lannetroResolution(720, 1280);
    }

    public static DefaultVideoStrategy lannetro544x960() {
        return DefaultVideoStrategies.lannetroResolution(544, 960);
    }


    /**
     * Width and height swapped from lannetro544x960.
     */
    public static DefaultVideoStrategy lannetro960x544() {
        return DefaultVideoStrategies.lannetroResolution(960, 544);
    }

    public static DefaultVideoStrategy lannetro540x960() {
        return DefaultVideoStrategies.lannetroResolution(540, 960);
    }

    public static DefaultVideoStrategy lannetro540x432() {
        return DefaultVideoStrategies.lannetroResolution(540, 432);
    }

    public static DefaultVideoStrategy lannetro540x540() {
        return DefaultVideoStrategies.lannetroResolution(540, 540);
    }

    public static DefaultVideoStrategy lannetro540x676() {
        return DefaultVideoStrategies.lannetroResolution(540, 676);
    }

    /**
     * The frame rate stays at 30. An interval of 2f, for example, gives a key frame every 60
     * frames.
     */
    public static DefaultVideoStrategy lannetroResolution(int width,int height,long bitRate,float interval) {
        return DefaultVideoStrategy
                .exact(width, height)
                .bitRate(bitRate)
                .frameRate(30)
                .keyFrameInterval(interval)
                .build();
    }



    /**
     * The private constructor means the class is used only through its static methods.
     */
    private DefaultVideoStrategies() {}
}
