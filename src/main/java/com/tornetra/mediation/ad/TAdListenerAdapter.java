/*
 * Wraps the app's ad listener so the owning ad's adReady flag follows the load results: either
 * onLoad form sets it, onError clears it, and the other callbacks leave it alone. Each callback is
 * then forwarded to the current target, or dropped while none is set.
 */
package com.tornetra.mediation.ad;

import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.bean.TAdNativeInfo;
import com.tornetra.common.interfacz.TAdListener;

import java.util.List;

/**
 * Listener a TBaseAd hands to its CacheHandler: marks the ad ready on a load and passes every
 * callback on to the listener the app set (none: dropped).
 */
public class TAdListenerAdapter extends TAdListener {
    private final TBaseAd<?> owner;
    private TAdListener target;

    public TAdListenerAdapter(TBaseAd<?> owner) {
        this.owner = owner;
    }

    /**
     * Package-private: TBaseAd sets it from setAdListener and clears it with null in destroy.
     */
    void setTarget(TAdListener target) {
        this.target = target;
    }

    @Override
    public void onStart(int platForm) {
        if (target != null) target.onStart(platForm);
    }

    @Override
    public void onLoad(int platForm) {
        // Set before forwarding, so the app's onLoad already sees the ad as ready.
        owner.adReady = true;
        if (target != null) target.onLoad(platForm);
    }

    @Override
    public void onLoad(List<? extends TAdNativeInfo> nativeInfos, int platForm) {
        owner.adReady = true;
        if (target != null) target.onLoad(nativeInfos, platForm);
    }

    @Override
    public void onShow(int platForm) {
        if (target != null) target.onShow(platForm);
    }

    @Override
    public void onClicked(int platForm) {
        if (target != null) target.onClicked(platForm);
    }

    @Override
    public void onClosed(int platForm) {
        if (target != null) target.onClosed(platForm);
    }

    @Override
    public void onRewarded() {
        if (target != null) target.onRewarded();
    }

    @Override
    public void onError(TAdErrorCode errorCode) {
        // Cleared first, so a listener reacting to the error sees the ad as not ready.
        owner.adReady = false;
        if (target != null) target.onError(errorCode);
    }
}
