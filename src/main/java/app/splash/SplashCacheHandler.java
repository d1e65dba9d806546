/*
 * Handles splash ads for one placement inside the mediation cache flow. createSplashAd turns a
 * network config into an ad, preferring one already cached and otherwise asking the source's
 * registry entry, then stamps TTL, source and orientation on it. Loaded ads live in a cache shared
 * by all instances and keyed by mPlaceId. fetchCachedSplash hands out the current mAd after
 * removing it from that cache and checking expiry. destroyAd and recycleAd destroy only ads that
 * the cache no longer holds.
 */
package app.splash;

import android.content.Context;
import android.content.res.Configuration;

import com.tornetra.common.base.BaseSplash;
import com.tornetra.common.bean.AdCache;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdRequestBody;
import com.tornetra.common.interfacz.IBaseAdSummary;
import com.tornetra.common.interfacz.ICacheAd;
import com.tornetra.common.interfacz.Iad;
import com.tornetra.common.interfacz.TAdListener;
import com.tornetra.common.interfacz.WrapTAdAllianceListener;
import com.tornetra.common.manager.AdCacheManager;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.mediation.ad.TAdListenerAdapter;
import com.tornetra.mediation.handler.CacheHandler;

import adsource.AdSourceRegistry;

public class SplashCacheHandler extends CacheHandler {

    public static AdCache<BaseSplash> splashCache = new AdCache<>();
    /**
     * Copied onto each ad when it is created, so setOrientation affects only ads created
     * afterwards.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    public SplashCacheHandler(String id, TAdListenerAdapter adlistener) {
        super(id, adlistener);
    }

    @Override
    public boolean shouldCacheAfterLoad() {
        return true;
    }

    @Override
    public AdCache<BaseSplash> getAdCache() {
        // Every instance shares the single cache returned for key 4, so entries are told apart by
        // mPlaceId.
        return AdCacheManager.getCache(4);
    }

    @Override
    protected Object peekAd() {
        return peekCachedSplash();
    }

    @Override
    public Object pollAd() {
        return fetchCachedSplash();
    }

    protected void destroyUnusedSplash(BaseSplash splash) {
        // Null is ignored, and an ad still found in the cache for this placement survives.
        if (splash != null && !getAdCache().hasAd(mPlaceId, splash)) {
            splash.destroyAd();
        }
    }

    @Override
    protected Iad createAd(Context context, Network network, int adtype, int ttl) {
        return createSplashAd(context, network, adtype, ttl);
    }

    protected BaseSplash createSplashAd(Context context, Network network, int adType, int ttl) {
        if (network == null) {
            return null;
        }
        // An ad from getCachedAd comes first; the registry, looked up by the network's source, is
        // only the fallback.
        BaseSplash baseSplash = (BaseSplash) getCachedAd(network);
        // Set on the network whether or not a cached ad was found, and before the registry lookup;
        // the value matches the cache key used by getAdCache.
        network.setAdt(4);
        if (baseSplash == null) {
            IBaseAdSummary iBaseAdSummary = AdSourceRegistry.getInstance().getAdSummary(network.getSource());
            if (iBaseAdSummary != null) {
                baseSplash = iBaseAdSummary.getSplash(context, network);
            }
        }

        if (baseSplash != null) {
            // 未配置有效 ttl 时使用默认值
            if (ttl <= 0) {
                // For example, ttl 0 or -1 becomes 4 * 60 = 240, while ttl 300 is kept.
                ttl = 4 * 60;
            }
            baseSplash.setTtl(ttl);
            baseSplash.setAdSource(network.getSource());
            baseSplash.setOrientation(orientation);
        }
        return baseSplash;
    }

    protected BaseSplash peekCachedSplash() {
        // Reads the shared cache by placement and does not consult mAd, unlike fetchCachedSplash.
        return (BaseSplash) getAdCache().getCache(mPlaceId, false);
    }

    public BaseSplash fetchCachedSplash() {
        // Works on the handler's current mAd, not on a cache lookup. The ad is removed from the
        // cache before the expiry check, so an expired ad still leaves the cache while null is
        // returned.
        if (mAd == null) {
            AdLogUtil.Log().w("InterstitialCacheHandler", "no ad");
            return null;
        }
        ((AdCache) getAdCache()).removeCache(mPlaceId, (ICacheAd) mAd);
        if (((BaseSplash) mAd).isExpired()) {
            AdLogUtil.Log().w("InterstitialCacheHandler", "ad is expired");
            return null;
        }
        ((BaseSplash) mAd).setRequestBody(buildRequestBody(null, 2));

        // Trigger data is copied only when both the ad bundle and mTriggerBundle are present;
        // otherwise the ad keeps its own values.
        if (((BaseSplash) mAd).mBundle != null && mTriggerBundle != null) {
            ((BaseSplash) mAd).mBundle.putString("trigger_id", mTriggerBundle.getString("trigger_id"));
            ((BaseSplash) mAd).mBundle.putLong("trigger_ts", mTriggerBundle.getLong("trigger_ts"));
        }
        // Points the ad's wrapped listener at this handler's listener so later callbacks reach it.
        bindAdListener((BaseSplash) mAd, (TAdListenerAdapter) mListener);
        return (BaseSplash) mAd;
    }

    @Override
    protected void destroyAd(Object ad) {
        BaseSplash splash = (BaseSplash) ad;
        // An ad that the shared cache still holds is left for a later load to serve.
        destroyUnusedSplash(splash);
    }

    @Override
    protected void recycleAd(Object ad) {
        destroyUnusedSplash((BaseSplash) ad);
    }

    @Override
    public boolean isAdExpired() {
        // A missing ad counts as expired.
        return mAd == null || ((BaseSplash) mAd).isExpired();
    }

    protected void bindAdListener(BaseSplash ad, TAdListenerAdapter alliance) {
        if (ad == null) {
            return;
        }
        TAdRequestBody adRequestBody = ad.getRequestBody();
        // Returns quietly when there is no request body or listener. Only a
        // WrapTAdAllianceListener is redirected; any other listener type is left as is.
        if (adRequestBody == null || adRequestBody.getAdListener() == null) {
            return;
        }
        TAdListener outerListener = adRequestBody.getAdListener();
        if (outerListener instanceof WrapTAdAllianceListener) {
            ((WrapTAdAllianceListener) outerListener).setAdListener(alliance);
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
