package com.talriza.chat.mv;

import android.os.Handler;
import android.os.Looper;

import com.galviza.lannetro.mv.core.MvPreview;
import com.galviza.lannetro.mv.core.OnMvListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in of the MV renderer's GL preview (com.galviza.lannetro.mv.core.MvPreview), which is not rebuilt: it
 * draws the template on its GLSurfaceView's GL thread, where the template's movie player starts once the surface
 * exists and is released when the preview pauses. A JVM host has no GL surface, so nothing is drawn; this shadow
 * gives the player's callbacks as that thread would: outside MV mode (the MV cut preview) onPlayerPrepared when the
 * preview resumes and onPlayerReleased when it pauses, each on the main thread.
 */
@Implements(MvPreview.class)
public class ShadowMvPreview {
    @RealObject
    private MvPreview real;
    private boolean playing;

    @Implementation
    protected void onResume() {
        if (ReflectionHelpers.getField(real, "mGLSurfaceView") == null) return;
        ReflectionHelpers.setField(real, "mIsPaused", false);
        if (!playing && player() != null) {
            playing = true;
            new Handler(Looper.getMainLooper()).post(() -> player().onPlayerPrepared());
        }
    }

    @Implementation
    protected void onPause() {
        ReflectionHelpers.setField(real, "mIsPaused", true);
        ReflectionHelpers.setField(real, "mAnimationInit", false);
        if (playing && player() != null) {
            playing = false;
            new Handler(Looper.getMainLooper()).post(() -> player().onPlayerReleased());
        }
    }

    /** The listener of the template's movie player; MV mode plays no movie. */
    private OnMvListener player() {
        boolean mvMode = ReflectionHelpers.getField(real, "mvModeSelect");
        return mvMode ? null : ReflectionHelpers.getField(real, "mvListener");
    }
}
