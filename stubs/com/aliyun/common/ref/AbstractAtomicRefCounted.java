// Stand-in for the Aliyun short-video SDK's common buffer/ref helpers (proprietary, not served): a reference count starting at 1; release() at zero calls onLastRef().
package com.aliyun.common.ref;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractAtomicRefCounted {
    private final AtomicInteger refCount = new AtomicInteger(1);

    public void ref() {
        refCount.incrementAndGet();
    }

    public void release() {
        if (refCount.decrementAndGet() == 0) {
            onLastRef();
        }
    }

    /** Makes the object live again with one reference (for reuse from a pool). */
    public void reset() {
        refCount.set(1);
    }

    public int getRefCount() {
        return refCount.get();
    }

    protected abstract void onLastRef();
}
