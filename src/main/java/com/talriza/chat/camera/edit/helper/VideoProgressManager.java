/*
 * Publishes the playback progress of an IEditor to registered ProgressListener objects from one
 * background thread. startProgressThread builds that thread with the editor and the shared
 * listener list. While playing, the thread polls the window index and play time about every 30 ms;
 * while paused, it waits on a static lock until resumeProgress wakes it. release stops the thread,
 * clears the listeners and drops the singleton, so the next getInstance builds a new manager.
 */
package com.talriza.chat.camera.edit.helper;

import com.galviza.IEditor;

import executor.AppExecutors;
import camera.edit.ProgressListener;
import testing.MonkeyDetector;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoProgressManager {

    /**
     * Monitor shared by the polling thread's wait and by notifyProgressThreads. notifyAll must be
     * called while holding it.
     */
    private static final Object lock = new Object();
    private static volatile VideoProgressManager instance = null;

    private final CopyOnWriteArrayList<ProgressListener> listeners = new CopyOnWriteArrayList<>();
    private ProgressThread progressThread;

    private VideoProgressManager() {
    }

    public static VideoProgressManager getInstance() {
        if (instance == null) {
            synchronized (VideoProgressManager.class) {
                if (instance == null) {
                    instance = new VideoProgressManager();
                }
            }
        }
        return instance;
    }

    private static class ProgressThread extends Thread {
        private volatile boolean needNotify = true;
        private volatile boolean needDestroy = false;

        /**
         * Weak references, so the thread alone does not keep the editor or the listener list
         * reachable. Once either is collected, the thread stops delivering updates.
         */
        private WeakReference<IEditor> mIEditorWeakReference;
        private WeakReference<List<ProgressListener>> mVideoProgressListeners;

        /**
         * One-off push on the caller's thread that ignores the paused flag and does not filter out
         * -1 values.
         */
        public void refreshProgress() {
            IEditor IEditor = mIEditorWeakReference.get();
            if (null != IEditor) {
                int currentWindowIndex = IEditor.getCurrentWindowIndex();
                long currentPlayTime = IEditor.getCurrentPlayTime();
                List<ProgressListener> list = mVideoProgressListeners.get();
                if (null != list) {
                    for (ProgressListener listener : list) {
                        listener.onProgressUpdate(currentWindowIndex, currentPlayTime);
                    }
                }
            }
        }

        @Override
        public void run() {
            super.run();
            do {
                // Each pass reads the editor state and notifies listeners under the lock, then
                // waits. The wait releases the lock until the timeout or a notify.
                synchronized (getLock()) {
                    if (null != mIEditorWeakReference.get() && needNotify) {
                        int currentWindowIndex = mIEditorWeakReference.get().getCurrentWindowIndex();
                        if (currentWindowIndex == -1) {
                            // In a do-while loop, continue jumps to the loop condition. A -1 index
                            // or time therefore ends this pass without reaching the wait below.
                            continue;
                        }
                        long currentPlayTime = mIEditorWeakReference.get().getCurrentPlayTime();
                        if (currentPlayTime == -1) {
                            continue;
                        }
                        List<ProgressListener> list = mVideoProgressListeners.get();
                        if (null != list) {
                            for (ProgressListener listener : list) {
                                // Stops delivery to the remaining listeners when pause is called
                                // in the middle of a pass.
                                if (false == needNotify) {
                                    continue;
                                }
                                listener.onProgressUpdate(currentWindowIndex
                                        , currentPlayTime);
                            }
                        }
                    }

                    try {
                        if (needNotify) {
                            // While playing, the wait times out after 30 ms, which gives roughly
                            // 33 polls a second. While paused, it waits until notifyAll or an
                            // interrupt; an interrupt is caught and the loop goes on.
                            getLock().wait(30);
                        } else {
                            getLock().wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } while (!needDestroy && !MonkeyDetector.isUserMonkey());
        }

        ProgressThread(IEditor IEditor, List<ProgressListener> listeners) {
            this.setName("VideoProgressThread");
            mIEditorWeakReference = new WeakReference<>(IEditor);
            mVideoProgressListeners = new WeakReference<>(listeners);
        }

        public void destroyTask() {
            needDestroy = true;
        }

        public void pause() {
            needNotify = false;
        }

        public void play() {
            needNotify = true;
        }
    }

    private static void notifyProgressThreads() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void pauseProgress(){
        if (progressThread == null) {
            return;
        }
        progressThread.pause();
    }

    public void refreshProgress() {
        if (progressThread == null) {
            return;
        }
        progressThread.refreshProgress();
    }

    public void release() {
        if (null != progressThread) {
            progressThread.pause();
            // The interrupt wakes the thread if it is waiting, and destroyTask sets the flag that
            // the loop condition checks.
            progressThread.interrupt();
            progressThread.destroyTask();
        }
        listeners.clear();
        // Clearing instance means later getInstance calls create a new manager with no thread or
        // listeners. This object keeps its progressThread field.
        instance = null;
    }

    public void resumeProgress() {
        if (progressThread == null) {
            return;
        }
        progressThread.play();
        // The notifyAll runs on the default executor. It wakes the thread from its untimed wait
        // now that play has set needNotify.
        AppExecutors.getInstance().getDefaultExecutor().submit(VideoProgressManager::notifyProgressThreads);
    }

    public void startProgressThread(IEditor IEditor) {
        // Only the first call starts a thread. Later calls do nothing while this manager holds
        // one, even if they pass another editor.
        if (progressThread == null) {
            progressThread = new ProgressThread(IEditor, listeners);
            progressThread.start();
        }
    }

    static Object getLock() {
        return lock;
    }

    public void addListener(ProgressListener listener) {
        listeners.add(listener);
    }


    public void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }
}
