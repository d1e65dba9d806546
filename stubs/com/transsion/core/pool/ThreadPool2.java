// Stand-in for the vendor core module (com.transsion.core, not in the tree, not served): a fixed-size background pool.
package com.transsion.core.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPool2 {
    private final ExecutorService executor;

    ThreadPool2(int threads) {
        executor = Executors.newFixedThreadPool(threads);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
