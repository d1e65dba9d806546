/*
 * Lazily builds one process-wide set of executors behind a double-checked singleton.
 * getFixedThreadPool returns an eight-thread fixed pool, kept in threadPool. getThreadPool and
 * getExecutor share a second pool that uses daemon threads from an OkHttp thread factory named
 * "VsAppExecutors", with 2 core threads, 3 at most, and a 30-second keep-alive.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

public class AppExecutors {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * every thread.
     */
    private static volatile AppExecutors instance;
    private ExecutorService fixedThreadPool;

    private ExecutorService threadPool;

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    public synchronized ExecutorService getFixedThreadPool() {
        if (threadPool == null) {
            threadPool = Executors.newFixedThreadPool(8);
        }
        return threadPool;
    }

    public synchronized ExecutorService getThreadPool() {
        if (fixedThreadPool == null) {
            fixedThreadPool = new ThreadPoolExecutor(2, 3, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), Util.threadFactory("VsAppExecutors", true));
        }
        return fixedThreadPool;
    }

    private AppExecutors() {
    }

    public ExecutorService getExecutor() {
        return getThreadPool();
    }
}
