package com.galviza.effect.bg;

/**
 * An animated background (an image sequence or a GIF) that hands out its frames as bitmaps
 * through the listener given to start, until stop or release.
 */
public interface IAnimatedBg {

    void start(String pathDesc, AbstractAnimBackgroud.OnBackgroundBitmapAvailableListener listener);

    void stop();

    void release();

    void setSpeed(float speed);

    /** One of AbstractAnimBackgroud's state constants. */
    int getState();
}
