package com.galviza.effect.bg.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;

import com.galviza.effect.bg.AbstractAnimBackgroud;

/**
 * Plays a GIF file (pathDesc) as the animated background, looping, one frame every 40 ms of GIF
 * time before the speed factor.
 */
public class GifAnimBgController extends AbstractAnimBackgroud {

    private static final int FRAME_DELAY_MS = 40;

    private Movie mMovie;
    private int mTimeMs;

    @Override
    public void init() {
        Movie movie = Movie.decodeFile(pathDesc);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        synchronized (mLock) {
            mMovie = movie;
            mTimeMs = 0;
            playState = PLAYING;
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(1);
        }
    }

    /** Draws the GIF at the next time step into the current slot. */
    @Override
    public int updateFrame(Bitmap bitmap) {
        Movie movie = mMovie;
        if (movie == null) {
            return 0;
        }
        Bitmap target = bitmap;
        if (target == null || target.isRecycled()
                || target.getWidth() != movie.width() || target.getHeight() != movie.height()) {
            target = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        }
        int duration = movie.duration() > 0 ? movie.duration() : FRAME_DELAY_MS;
        movie.setTime(mTimeMs % duration);
        mTimeMs += FRAME_DELAY_MS;
        Canvas canvas = new Canvas(target);
        canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
        movie.draw(canvas, 0, 0);
        frameBitmap[index] = target;
        framePath = pathDesc;
        return FRAME_DELAY_MS;
    }
}
