// Stand-in for the Aliyun short-video SDK's common buffer/ref helpers (proprietary, not served): a ref-counted object that knows the Recycler it returns to.
package com.aliyun.common.buffer;

import com.aliyun.common.ref.AbstractAtomicRefCounted;

public abstract class AbstractAtomicShareable<T> extends AbstractAtomicRefCounted {
    protected final Recycler<T> mRecycler;

    protected AbstractAtomicShareable(Recycler<T> recycler) {
        this.mRecycler = recycler;
    }
}
