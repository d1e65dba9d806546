// Stand-in for the Aliyun short-video SDK's common buffer/ref helpers (proprietary, not served): takes an object back when its last reference is released.
package com.aliyun.common.buffer;

public interface Recycler<T> {
    void recycle(T object);
}
