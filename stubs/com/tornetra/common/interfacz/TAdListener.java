// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): ad callbacks; every one does nothing unless overridden.
package com.tornetra.common.interfacz;

import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.bean.TAdNativeInfo;

import java.util.List;

public abstract class TAdListener {
    public void onStart(int platForm) {
    }

    public void onLoad(int platForm) {
    }

    public void onLoad(List<? extends TAdNativeInfo> nativeInfos, int platForm) {
    }

    public void onShow(int platForm) {
    }

    public void onClicked(int platForm) {
    }

    public void onClosed(int platForm) {
    }

    public void onRewarded() {
    }

    public void onError(TAdErrorCode errorCode) {
    }
}
