// Stand-in for the vendor core module (com.transsion.core, not in the tree, not served): hands out the shared request pool.
package com.transsion.core.pool;

public final class ThreadPoolManager {
    private static ThreadPool2 pool;

    private ThreadPoolManager() {
    }

    public static synchronized ThreadPool2 getPool() {
        if (pool == null) {
            pool = new ThreadPool2(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
        return pool;
    }
}
