package com.talriza.chat.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.galviza.view.LannetroFilterDoubleGLSurfaceView;
import com.galviza.view.egl.EditorEGLCore;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.talriza.chat.camera.host.ShadowRecorderSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the editor's GL preview renderer under Robolectric (the host has no GL thread or window surface). When
 * the view is attached its renderer gets its surface (onSurfaceCreated, onSurfaceChanged at 720x1280) on the main
 * looper, so the editor creates and prepares its preview players as on a device. Frames pass through undrawn: the
 * frame read back (getCurrentFrame) is the one the showing player is at, its clip's file decoded at the player's
 * position (MediaMetadataRetriever, which the host reads with ffmpeg). The view's EGL core (ShadowEglCore) is left
 * unmade (and its release frees nothing): Android's EGL binds a native library the host lacks, and only the GL thread, which
 * never runs here, uses it.
 */
@Implements(LannetroFilterDoubleGLSurfaceView.class)
public class ShadowEditorSurfaceView extends ShadowRecorderSurfaceView {
    @RealObject
    private LannetroFilterDoubleGLSurfaceView editorView;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        new Handler(Looper.getMainLooper()).post(() -> {
            GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(editorView, "renderer");
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 720, 1280);
        });
    }

    @Implementation
    public Future<Bitmap> getCurrentFrame() {
        int shown = ReflectionHelpers.getField(editorView, "renderSurface");
        Player player = ReflectionHelpers.getField(editorView, shown == 0 ? "videoComponent" : "videoComponent1");
        FutureTask<Bitmap> frame = new FutureTask<>(() -> {
            Timeline.Window window = player.getCurrentTimeline().getWindow(player.getCurrentWindowIndex(), new Timeline.Window());
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(window.mediaItem.playbackProperties.uri.getPath());
            return retriever.getFrameAtTime(window.positionInFirstPeriodUs + player.getCurrentPosition() * 1000,
                    MediaMetadataRetriever.OPTION_CLOSEST);
        });
        new Handler(player.getApplicationLooper()).post(frame);
        return frame;
    }

    @Implements(EditorEGLCore.class)
    public static class ShadowEglCore {
        @Implementation
        protected void __constructor__() {
        }

        /** The unmade core holds nothing to free when the editor ends. */
        @Implementation
        public void release() {
        }
    }
}
