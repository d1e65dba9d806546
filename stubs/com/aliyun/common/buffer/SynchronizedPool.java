// Stand-in for the Aliyun short-video SDK's common buffer/ref helpers (proprietary, not served): a thread-safe pool: allocate() reuses a recycled object or has the Allocator make one; release()
// frees every pooled object, and objects recycled after that are freed at once.
package com.aliyun.common.buffer;

import java.util.ArrayDeque;

public class SynchronizedPool<T> implements Recycler<T> {
    private final Allocator<T> allocator;
    private final ArrayDeque<T> free = new ArrayDeque<>();
    private boolean released;

    public SynchronizedPool(Allocator<T> allocator) {
        this.allocator = allocator;
    }

    public T allocate() {
        T existing;
        synchronized (this) {
            existing = free.poll();
        }
        return allocator.allocate(this, existing);
    }

    @Override
    public void recycle(T object) {
        boolean drop;
        synchronized (this) {
            drop = released;
            if (!drop) {
                free.push(object);
            }
        }
        if (drop) {
            allocator.release(object);
        } else {
            allocator.recycle(object);
        }
    }

    public void release() {
        ArrayDeque<T> toFree;
        synchronized (this) {
            released = true;
            toFree = new ArrayDeque<>(free);
            free.clear();
        }
        for (T object : toFree) {
            allocator.release(object);
        }
    }
}
