/*
 * Lazily builds and hands out a process-wide set of thread pools, each created on its first
 * request and then reused. A single instance comes from getInstance, and every pool getter
 * synchronizes on that instance. getExecutor and getDefaultExecutor both return the same pool as
 * getVsExecutor.
 */
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

public class AppExecutors {
    /**
     * Volatile, so a thread that sees a non-null value in the unlocked first check also sees the
     * fully constructed object.
     */
    private static volatile AppExecutors ins;
    private ExecutorService vsExecutor = null;
    /**
     * Twice the processor count plus one; on 8 processors this is 17.
     */
    public static final int maxThreads = Runtime.getRuntime().availableProcessors() * 2 + 1;
    private ExecutorService lottieExecutor = null;
    private ExecutorService fixedExecutor = null;
    private ExecutorService dotExecutor = null;

    public static AppExecutors getInstance() {
        if (ins == null) {
            synchronized (AppExecutors.class) {
                if (ins == null) {
                    ins = new AppExecutors();
                }
            }
        }
        return ins;
    }

    /**
     * Synchronized on the instance, so concurrent first calls create only one pool; all the
     * getters share this lock.
     */
    public synchronized ExecutorService getFixedExecutor() {
        if (fixedExecutor == null) {
            fixedExecutor = Executors.newFixedThreadPool(8);
        }
        return fixedExecutor;
    }

    public synchronized ExecutorService getDotExecutor() {
        if (dotExecutor == null) {
            // No core threads and a 5-second keep-alive, so the pool can shrink to zero threads
            // when idle.
            dotExecutor = new ThreadPoolExecutor(0, 5, 5, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), Util.threadFactory("dotExectors", false));
        }
        return dotExecutor;
    }

    public synchronized ExecutorService getLottieExecutor() {
        if (lottieExecutor == null) {
            lottieExecutor = new ThreadPoolExecutor(0, 2, 5, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), Util.threadFactory("lottieExecutors", false));
        }
        return lottieExecutor;
    }

    public synchronized ExecutorService getVsExecutor() {
        if (vsExecutor == null) {
            // Keeps 3 core threads; threads above that exit after 30 idle seconds.
            vsExecutor = new ThreadPoolExecutor(3, maxThreads,
                    30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), Util.threadFactory("VsAppExecutors", true));
        }
        return vsExecutor;
    }

    private AppExecutors() {
    }

    public ExecutorService getExecutor() {
        return getVsExecutor();
    }

    public ExecutorService getDefaultExecutor() {
        return getVsExecutor();
    }
}
