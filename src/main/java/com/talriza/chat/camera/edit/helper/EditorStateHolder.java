/*
 * Process-wide holder for the editor's suspended flag and an integer mode, with listeners told of
 * changes through notifyListeners.
 */
package com.talriza.chat.camera.edit.helper;

import java.util.concurrent.CopyOnWriteArrayList;

public class EditorStateHolder {
    /**
     * Copy-on-write, so notifyListeners iterates a snapshot. A listener can be added or removed
     * during a notification without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<>();

    public void notifyListeners() {
        for (StateListener listener : listeners) {
            listener.onStateChanged();
        }
    }

    public static EditorStateHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * lazily without explicit locking.
     */
    private static class InstanceHolder {
        private static final EditorStateHolder INSTANCE = new EditorStateHolder();
    }

    public interface StateListener {
        void onStateChanged();
    }

    /**
     * Volatile, so a suspend or setMode on one thread is seen by readers on other threads.
     * suspend, resume and setMode do not call notifyListeners themselves.
     */
    private volatile boolean suspended = false;
    private volatile int mode = 0;

    public void suspend() {
        suspended = true;
    }

    public boolean isActive() {
        return !suspended;
    }

    public void resume() {
        suspended = false;
    }

    public  int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
