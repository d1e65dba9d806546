// Stand-in for the Aliyun short-video SDK's common buffer/ref helpers (proprietary, not served): creates pooled objects (or readies a reused one) and frees them.
package com.aliyun.common.buffer;

public interface Allocator<T> extends Recycler<T> {
    T allocate(Recycler<T> recycler, T existing);

    void release(T object);
}
