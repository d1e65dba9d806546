// Stand-in for the Glide WebP integration (webpdecoder library, not served at Glide 4.12's version): the drawable Glide
// makes for an animated WebP. This stand-in holds and draws one frame (it has no frame decoder); see
// WebpDrawableTransformation for how a bitmap transformation reaches that frame.
package com.bumptech.glide.integration.webp.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

public class WebpDrawable extends BitmapDrawable implements Animatable {

    public WebpDrawable(Resources res, Bitmap firstFrame) {
        super(res, firstFrame);
    }

    public Bitmap getFirstFrame() {
        return getBitmap();
    }

    /** One frame only: nothing to run. */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    private int loopCount = -1;
    private final java.util.List<androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback> callbacks =
            new java.util.ArrayList<>();

    /** Loops of the animation (-1: forever); kept, as one frame never ends. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /** Kept; one frame starts and ends no animation, so it is never called. */
    public void registerAnimationCallback(
            androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }
}
