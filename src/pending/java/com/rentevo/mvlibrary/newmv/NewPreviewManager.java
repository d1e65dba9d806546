/*
 * Runs an MvPlayer from SurfaceHolder callbacks, with all player work posted to one handler thread
 * that each start obtains anew. surfaceCreated keeps the holder and calls start, which posts
 * initPlayer. mode, set through setMode, is read there and again in the frame loop, so it has to
 * be set before the surface appears. The first surfaceChanged with a positive width posts the
 * size-and-load step and then a loop that posts itself again. Later size changes only post a new
 * view size. surfaceDestroyed marks the manager released, posts releasePlayer, and blocks on lock
 * until releasePlayer calls notifyAll.
 */
package com.rentevo.mvlibrary.newmv;

import android.view.SurfaceHolder;

import com.rentevo.mvlibrary.model.MVMode;
import com.rentevo.mvlibrary.utils.HandlerManager;

import app.mv.common.MvEventListener;
import app.mv.player.MvSurfaceCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NewPreviewManager implements MvSurfaceCallback, PlaybackListener {
    private MvEventListener listener;
    private MvSurfaceHolder surfaceRenderer;
    private MvPlayer player;
    private HandlerManager.ThreadHandle handler;
    private String sourcePath;
    private List<String> paths;
    private int startFrame;
    /**
     * Guarded by lock. Whichever of stop or surfaceDestroyed sets it first does the teardown, and
     * the other then skips it.
     */
    private boolean released;
    private MVMode mode;
    /**
     * Guards released and is also the monitor that surfaceDestroyed waits on until the handler
     * thread has released the player.
     */
    private final Object lock = new Object();
    private final Object stateLock = new Object();
    private boolean disabled;
    /**
     * Set once the load and frame loop are posted for the current start; later size changes only
     * update the view size.
     */
    private boolean frameLoopPosted;
    /**
     * Gives each start its own thread name: "preview0", "preview1" and so on.
     */
    private static int previewCounter;

    /**
     * Runs on the handler thread. Later render calls are all posted to this same handler, and each
     * one calls makeCurrent again before drawing.
     */
    private void initPlayer() {
        synchronized (lock) {
            // Cleared so that a restarted preview can be stopped again.
            released = false;
        }
        if (mode == MVMode.MVPREVIEW) {
            // No renderer is made without a holder, and every later use checks for null.
            if (surfaceHolder != null) {
                surfaceRenderer = new MvSurfaceHolder(surfaceHolder);
                surfaceRenderer.makeCurrent();
            }
        }
        player = new MvPlayer();
        player.setMode(mode);
        player.setListener(this);
        player.setPreviewFrame(startFrame);
    }

    /**
     * Runs on the handler thread after surfaceDestroyed has already set released. notifyAll wakes
     * the blocked surfaceDestroyed once the player is released, and quitting the thread comes
     * last.
     */
    private void releasePlayer() {
        if (surfaceRenderer != null)
            surfaceRenderer.release();
        player.release();
        synchronized (lock) {
            lock.notifyAll();
        }
        handler.quit();
    }

    /**
     * In preview mode the view size is applied, and the listener told, before load. Encode mode
     * only loads.
     */
    private void applySurfaceSize(int w, int h) {
        if (mode == MVMode.MVPREVIEW) {
            if (surfaceRenderer != null)
                surfaceRenderer.makeCurrent();
            player.setViewSize(w, h);
            if (listener != null) {
                listener.onFinish();
            }
        }
        player.load(sourcePath, paths);
    }

    /**
     * Can run on the handler thread itself, when encoding completes, so it releases directly
     * instead of posting.
     */
    public void stop() {
        synchronized (lock) {
            if (!released) {
                released = true;
                if (surfaceRenderer != null)
                    surfaceRenderer.release();
                player.release();
                synchronized (lock) {
                    lock.notifyAll();
                }
                handler.quit();
            }
        }
    }

    /**
     * Resetting frameLoopPosted makes the next positive surfaceChanged post the load and the frame
     * loop again on the new handler.
     */
    public void start(String sourcePath) {
        handler = HandlerManager.getInstance().obtain("preview" + previewCounter++);
        this.sourcePath = sourcePath;
        frameLoopPosted = false;
        handler.post(() -> initPlayer());
    }

    /**
     * Does nothing before the first start, because there is no handler yet.
     */
    public void requestStop() {
        if (handler == null)
            return;
        handler.post(() -> releasePlayer());

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized (stateLock) {
            if (disabled)
                return;
        }
        int w = width;
        int h = height;
        // A zero width is ignored, so nothing loads until the surface has a real size.
        if (w > 0) {
            if (frameLoopPosted) {
                if (mode == MVMode.MVPREVIEW) {
                    handler.post(() -> {
                        if (surfaceRenderer != null)
                            surfaceRenderer.makeCurrent();
                        player.setViewSize(w, h);
                    });
                }
                return;
            }
            frameLoopPosted = true;
            // Both tasks go to the same handler, which runs them in the order they are posted, so
            // the load always finishes before the first frame.
            handler.post(() -> applySurfaceSize(w, h));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mode == MVMode.MVPREVIEW) {
                        if (surfaceRenderer != null)
                            surfaceRenderer.makeCurrent();
                        player.advanceFrame();
                        if (surfaceRenderer != null)
                            surfaceRenderer.present();
                        // Posting itself with delay 0 keeps the loop running until the handler
                        // quits. Size changes and release posted in the meantime run between
                        // frames.
                        handler.postDelayed(this, 0);
                    } else {
                        int progress = player.advanceProgress();
                        // At 100 or more the player is stopped, and the listener then gets the
                        // recorded and output paths.
                        if (progress >= 100) {
                            stop();
                            rendering.set(false);
                            if (listener != null) {
                                listener.onMessage(player.getRecordedPath(), player.getOutputPath());
                            }
                        } else {
                            if (listener != null)
                                listener.onStateChange(progress);
                            handler.postDelayed(this, 0);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder != null) {
            // The holder is kept even when the manager is disabled, so a later initPlayer has a
            // surface.
            surfaceHolder = holder;
        }
        synchronized (stateLock) {
            if (disabled)
                return;
        }
        start("");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (holder != null) {
            surfaceHolder = null;
        }
        synchronized (stateLock) {
            if (disabled)
                return;
        }
        // wait gives up the monitor, which lets releasePlayer on the handler thread take it and
        // notify. If stop already ran, released is true and there is no wait.
        synchronized (lock) {
            if (!released) {
                released = true;
                requestStop();
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (listener != null) {
            listener.onReady();
        }
    }

    @Override
    public void setPlayerListener(MvEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlaybackComplete() {

    }

    @Override
    public void setMode(MVMode mode) {
        this.mode = mode;
    }

    @Override
    public void reset() {
        // Runs on the calling thread, not on the handler.
        player.resetPlayback();
    }

    @Override
    public void setPaths(List<String> paths) {
        this.paths = paths;

    }

    /**
     * Static, so all instances share it. This class only ever sets it to false.
     */
    private static AtomicBoolean rendering = new AtomicBoolean(false);
    private SurfaceHolder surfaceHolder;

}
