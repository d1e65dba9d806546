package com.tornetra.mediation.ad;

import android.content.Context;

import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.bean.TAdRequestBody;
import com.tornetra.common.interfacz.Iad;
import com.tornetra.common.interfacz.TAdListener;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.mediation.handler.CacheHandler;

import java.util.Collections;

/**
 * Plain stand-in for the ad mediation SDK's base ad (an ad service is not rebuilt): it never fills.
 * A load goes through the subclass's CacheHandler with no ad network configured, so the listener
 * gets onError(AD_FILL_FAILED) (or onLoad when that handler already holds a cached ad).
 */
public abstract class TBaseAd<T extends Iad> {
    protected final Context context;
    protected final String mPlacementId;
    protected final TAdListenerAdapter adListener;
    protected boolean adReady;
    protected int mFillSource;
    private CacheHandler cacheHandler;

    public TBaseAd(Context context, String adUnitId) {
        this.context = context;
        this.mPlacementId = adUnitId;
        this.adListener = new TAdListenerAdapter(this);
    }

    public void setAdListener(TAdListener listener) {
        adListener.setTarget(listener);
    }

    public void setRequestBody(TAdRequestBody body) {
        if (body != null && body.getAdListener() != null) {
            setAdListener(body.getAdListener());
        }
    }

    public void loadAd() {
        clearCurrentAd();
        cacheHandler = createCacheHandler();
        if (cacheHandler == null) {
            adListener.onError(TAdErrorCode.AD_FILL_FAILED);
            return;
        }
        cacheHandler.load(context, Collections.<Network>emptyList(), 0);
    }

    public void preload() {
        loadAd();
    }

    public void destroy() {
        clearCurrentAd();
        adListener.setTarget(null);
    }

    protected void clearCurrentAd() {
        adReady = false;
        if (cacheHandler != null) {
            cacheHandler.destroy();
            cacheHandler = null;
        }
    }

    protected abstract CacheHandler createCacheHandler();

    protected boolean isAdExpired() {
        return cacheHandler == null || cacheHandler.isAdExpired();
    }

    protected CurrentCache<T> getCurrentCache() {
        return cacheHandler == null ? null : new CurrentCache<T>(cacheHandler);
    }

    protected void trackingTriggerShowError() {
        AdLogUtil.Log().w("TBaseAd", "show failed, placement " + mPlacementId);
    }

    /** The ad the current load left in the cache handler. */
    public static final class CurrentCache<T> {
        private final CacheHandler handler;

        CurrentCache(CacheHandler handler) {
            this.handler = handler;
        }

        @SuppressWarnings("unchecked")
        public T getAd() {
            return (T) handler.getAd();
        }
    }
}
