// Stand-in for the Aliyun short-video SDK (proprietary, not served): base of classes backed by the SDK's native libraries. Those libraries are
// not available here, so nothing is loaded; calling a native method fails with UnsatisfiedLinkError.
package com.aliyun.sys;

public abstract class AbstractNativeLoader {
}
