package com.tornetra.mediation.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.tornetra.common.base.BaseNative;
import com.tornetra.common.bean.TAdNativeInfo;
import com.tornetra.mediation.handler.CacheHandler;

import app.nativead.NativeAdCacheHandler;

/**
 * Plain stand-in for the ad mediation SDK's native ad: it never fills (see TBaseAd). Binding puts
 * the binder's view into the native ad view.
 */
public class TNativeAd extends TBaseAd<BaseNative> {

    public TNativeAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    @Override
    protected CacheHandler createCacheHandler() {
        return new NativeAdCacheHandler(mPlacementId, adListener);
    }

    public void bindNativeView(TAdNativeView adView, TAdNativeInfo info, ViewBinder binder) {
        if (adView == null || binder == null) {
            return;
        }
        adView.removeAllViews();
        View content = binder.view;
        if (content == null && binder.layoutId != 0) {
            content = LayoutInflater.from(adView.getContext()).inflate(binder.layoutId, adView, false);
        }
        if (content != null) {
            adView.addView(content);
        }
    }
}
