package com.talriza.chat.camera.mvlist;

import android.text.TextUtils;

import mv.creation.MvCreateHelper;

/**
 * The MV preview player shared by the MV screens: one {@link MvCreateHelper} for the whole process, claimed by
 * the screen that shows it (setOwner with its class name). The owner pauses and resumes it with its own
 * lifecycle; stop and release end it (release drops the player, the next getPlayer makes a new one).
 */
public final class MvListManager {

    private static volatile MvListManager instance;

    private String owner;
    private MvCreateHelper player;

    private MvListManager() {
    }

    public static MvListManager getInstance() {
        if (instance == null) {
            synchronized (MvListManager.class) {
                if (instance == null) {
                    instance = new MvListManager();
                }
            }
        }
        return instance;
    }

    public synchronized void setOwner(String owner) {
        this.owner = owner;
    }

    public synchronized boolean isOwner(String name) {
        return owner != null && TextUtils.equals(owner, name);
    }

    public synchronized MvCreateHelper getPlayer() {
        if (player == null) {
            player = MvCreateHelper.newInstance();
        }
        return player;
    }

    public synchronized void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public synchronized void resume() {
        if (player != null) {
            player.resume();
        }
    }

    public synchronized void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public synchronized void release() {
        if (player != null) {
            player.destroy();
            player = null;
        }
        owner = null;
    }
}
