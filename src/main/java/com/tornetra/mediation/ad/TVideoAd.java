/*
 * Plugs an interstitial cache handler, built from the placement id and the shared listener, into
 * the generic base ad, and plays the cached video on demand. Callers check isReady before show; a
 * missing ad or any exception during show reaches adListener as NO_AD_OR_AD_IS_EXPIRED.
 */
package com.tornetra.mediation.ad;

import android.app.Activity;
import android.content.Context;

import com.tornetra.common.base.BaseVideo;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.mediation.handler.CacheHandler;

import app.video3.InterstitialCacheHandler;

/**
 * The type video ad.
 */
public class TVideoAd extends TBaseAd<BaseVideo> {

    /**
     * Instantiates a new video ad.
     *
     * @param context the context
     */
    public TVideoAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    @Override
    protected void clearCurrentAd() {
        super.clearCurrentAd();
    }

    @Override
    protected CacheHandler createCacheHandler() {
        // The handler gets the same listener that the show path reports to, so load and show
        // events arrive at one callback.
        return new InterstitialCacheHandler(mPlacementId, adListener);
    }

    public boolean isReady() {
        // Both checks must pass: a loaded ad past its expiry counts as not ready.
        return adReady && !isAdExpired();
    }

    /**
     * show video
     */
    public void show(Activity activity) {
        try {
            // With no current cache, the method returns without showing anything or reporting an
            // error.
            if (getCurrentCache() != null) {
                BaseVideo ad = getCurrentCache().getAd();
                if (ad != null) {
                    // The fill source is written into the ad's bundle before showVideo, so it is
                    // already present when the show starts.
                    ad.mBundle.putInt("filling_source", mFillSource);
                    ad.showVideo(activity);
                } else {
                    AdLogUtil.Log().w("video", "no ad or ad is expired ");
                    trackingTriggerShowError();
                    // The listener is copied to a local first, so the reference that was
                    // null-checked is the one that gets called.
                    TAdListenerAdapter mTAdListener = adListener;
                    if (mTAdListener != null) {
                        mTAdListener.onError(TAdErrorCode.NO_AD_OR_AD_IS_EXPIRED);
                    }
                }
            }
        } catch (Throwable e) {
            // Any throwable is logged here and reported to the listener as an error.
            AdLogUtil.Log().e("video", "show exception ");
            TAdListenerAdapter mTAdListener = adListener;
            if (mTAdListener != null) {
                mTAdListener.onError(TAdErrorCode.NO_AD_OR_AD_IS_EXPIRED);
            }
        }
    }
}
