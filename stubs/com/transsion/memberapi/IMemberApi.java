// Stand-in for the Transsion member module's API (not in the tree, not served): the membership service
// interface that ARouter hands out; no implementation is registered here.
package com.transsion.memberapi;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IMemberApi extends IProvider {
    void preload(float ratio);
}
