package com.tornetra.mediation.ad;

import android.content.Context;
import android.view.View;

import com.tornetra.common.base.BaseSplash;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.interfacz.OnSkipListener;
import com.tornetra.mediation.handler.CacheHandler;

import app.splash.SplashCacheHandler;

/**
 * Plain stand-in for the ad mediation SDK's splash ad: it never fills (see TBaseAd), so there is no
 * cached splash and showAd reports NO_AD_OR_AD_IS_EXPIRED.
 */
public class TSplashAd extends TBaseAd<BaseSplash> {
    private OnSkipListener onSkipListener;

    public TSplashAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    /** No splash is ever cached by this stand-in. */
    public static boolean hasCache(String adUnitId) {
        return false;
    }

    @Override
    protected CacheHandler createCacheHandler() {
        return new SplashCacheHandler(mPlacementId, adListener);
    }

    public boolean isReady() {
        return adReady && !isAdExpired();
    }

    public void setOnSkipListener(OnSkipListener listener) {
        this.onSkipListener = listener;
    }

    public void showAd(TSplashView splashView) {
        showAd(splashView, null);
    }

    public void showAd(TSplashView splashView, View customView) {
        BaseSplash ad = getCurrentCache() == null ? null : getCurrentCache().getAd();
        if (ad == null || splashView == null) {
            trackingTriggerShowError();
            adListener.onError(TAdErrorCode.NO_AD_OR_AD_IS_EXPIRED);
            return;
        }
        if (customView != null) {
            splashView.removeAllViews();
            splashView.addView(customView);
        }
    }
}
