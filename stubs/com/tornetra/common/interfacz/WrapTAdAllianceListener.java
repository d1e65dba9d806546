// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): a listener that forwards every callback to a listener that can be swapped later.
package com.tornetra.common.interfacz;

import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.bean.TAdNativeInfo;

import java.util.List;

public class WrapTAdAllianceListener extends TAdListener {
    private volatile TAdListener adListener;

    public WrapTAdAllianceListener(TAdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdListener(TAdListener adListener) {
        this.adListener = adListener;
    }

    public TAdListener getAdListener() {
        return adListener;
    }

    @Override
    public void onStart(int platForm) {
        TAdListener l = adListener;
        if (l != null) {
            l.onStart(platForm);
        }
    }

    @Override
    public void onLoad(int platForm) {
        TAdListener l = adListener;
        if (l != null) {
            l.onLoad(platForm);
        }
    }

    @Override
    public void onLoad(List<? extends TAdNativeInfo> nativeInfos, int platForm) {
        TAdListener l = adListener;
        if (l != null) {
            l.onLoad(nativeInfos, platForm);
        }
    }

    @Override
    public void onShow(int platForm) {
        TAdListener l = adListener;
        if (l != null) {
            l.onShow(platForm);
        }
    }

    @Override
    public void onClicked(int platForm) {
        TAdListener l = adListener;
        if (l != null) {
            l.onClicked(platForm);
        }
    }

    @Override
    public void onClosed(int platForm) {
        TAdListener l = adListener;
        if (l != null) {
            l.onClosed(platForm);
        }
    }

    @Override
    public void onRewarded() {
        TAdListener l = adListener;
        if (l != null) {
            l.onRewarded();
        }
    }

    @Override
    public void onError(TAdErrorCode errorCode) {
        TAdListener l = adListener;
        if (l != null) {
            l.onError(errorCode);
        }
    }
}
