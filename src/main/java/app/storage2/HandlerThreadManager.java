/*
 * Keeps a process-wide singleton that maps each name to one worker wrapping an Android
 * HandlerThread, plus a lazily created Handler for the main looper. obtainThread returns the
 * worker already stored under a name or starts a new one and stores it. Callers then post
 * Runnables to that worker. releaseThread clears the worker's queue, quits its looper and removes
 * it from the map, so the next obtainThread with that name starts a fresh thread.
 */
package app.storage2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class HandlerThreadManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so that a thread reading a
     * non-null value also sees the fully constructed object.
     */
    private static volatile HandlerThreadManager instance;

    private Map<String, WorkerThread> threads;

    private Handler mainHandler;

    private HandlerThreadManager() {
        this.threads = new HashMap<String, WorkerThread>();
    }

    public static HandlerThreadManager getInstance() {
        if (instance == null) {
            synchronized (HandlerThreadManager.class) {
                if (instance == null) {
                    instance = new HandlerThreadManager();
                }
            }
        }
        return instance;
    }

    /**
     * The same name gives back the same worker until it is released. Each new name starts its own
     * thread at once in the WorkerThread constructor.
     */
    public WorkerThread obtainThread(String threadName) {
        WorkerThread workerThread = threads.get(threadName);
        if (workerThread == null) {
            workerThread = new WorkerThread(threadName);
            threads.put(threadName, workerThread);
        }
        return workerThread;
    }

    /**
     * Created on first call and reused afterwards. Runnables posted through it run on the main
     * thread.
     */
    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Unknown names are ignored. WorkerThread.release also removes the map entry through
     * removeThread.
     */
    public void releaseThread(String threadName) {
        WorkerThread workerThread = threads.get(threadName);
        if (workerThread != null) {
            workerThread.release();
        }
    }

    private void removeThread(String threadName) {
        threads.remove(threadName);
    }

    /**
     * Inner class, so each worker is tied to the manager instance that created it.
     */
    public class WorkerThread {

        private HandlerThread thread;
        private Handler handler;
        private final String threadName;

        public WorkerThread(String threadName) {
            this.threadName = threadName;
            startThread(threadName);
        }

        /**
         * HandlerThread.getLooper waits until the started thread has prepared its looper, so
         * handler is usable as soon as this returns.
         */
        public void startThread(String name) {
            thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        /**
         * After release, handler is null and posted work is silently dropped rather than throwing.
         */
        public void post(Runnable r) {
            if (handler != null) {
                handler.post(r);
            }
        }

        public void postDelayed(Runnable r, long delay) {
            if (handler != null) {
                handler.postDelayed(r, delay);
            }
        }

        public void release() {
            new StringBuilder().append("releaseHandler: ").append(threadName);
            // The map entry is removed first, so a later obtainThread with this name creates a new
            // worker instead of returning this released one.
            HandlerThreadManager.getInstance().removeThread(threadName);
            if (handler != null) {
                // A null token matches every pending callback and message, so the whole queue is
                // cleared before the looper quits.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            if (thread != null) {
                thread.quit();
                thread = null;
            }
        }

        public void removeCallbacks(Runnable runnable) {
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
        }
    }
}
