// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): an interstitial ad: loadAd() runs initInterstitial() then
// onInterstitialStartLoad(); show(activity) runs onInterstitialShow(activity).
package com.tornetra.common.base;

import android.app.Activity;
import android.content.Context;

import com.tornetra.common.bean.Network;

public abstract class BaseInterstitial extends BaseAd {
    protected BaseInterstitial(Context context, Network network) {
        super(context, network);
    }

    protected abstract void initInterstitial();

    protected abstract void onInterstitialStartLoad();

    protected abstract void onInterstitialShow(Activity activity);

    @Override
    protected void startLoad() {
        initInterstitial();
        onInterstitialStartLoad();
    }

    public void show(Activity activity) {
        onInterstitialShow(activity);
    }
}
