/*
 * Manages the interstitial ads for one placement id, filling in the CacheHandler hooks so they
 * create, peek, hand out, recycle and destroy interstitials. An ad is built from a network entry,
 * either reused through getCachedAd or newly made by the ad source's summary, then stamped with a
 * load type, TTL, source and status. Ads live in the shared AdCache that AdCacheManager returns
 * for key 3. pollAd takes the current ad out of that cache, rejects it if expired, and attaches a
 * request body, trigger data and the caller's listener before returning it.
 */
package ad.interstitial;

import android.content.Context;

import adsource.AdSourceRegistry;

import com.tornetra.common.base.BaseInterstitial;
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

public class InterstitialCacheHandler extends CacheHandler {

    /**
     * Returns null when there is no network, or when neither the cache nor a registered source
     * summary yields an ad. A TTL of zero or less falls back to 60, so ttl 0 gives 60 and ttl 45
     * stays 45.
     */
    private BaseInterstitial loadInterstitial(Context context, Network network, int ttl) {
        if (network == null) return null;
        BaseInterstitial baseInterstitial = (BaseInterstitial) getCachedAd(network);
        if (baseInterstitial == null) {
            IBaseAdSummary baseRemoteAdSummary = AdSourceRegistry.getInstance().getAdSummary(network.getSource());
            if (baseRemoteAdSummary != null) {
                baseInterstitial = baseRemoteAdSummary.getInterstitial(context, network);
            }
        }
        if (baseInterstitial != null) {
            // Writes the same value 3 that getAdCache uses as its cache key.
            network.setAdt(3);
            baseInterstitial.setTtl(ttl <= 0 ? 60 : ttl);
            baseInterstitial.setAdSource(network.getSource());
            baseInterstitial.setLoadStatus(0);
        }
        return baseInterstitial;
    }

    /**
     * Hands out the held ad, or null when there is none or it has expired.
     */
    public BaseInterstitial takeCachedAd() {
        if (mAd == null) {
            AdLogUtil.Log().w("InterstitialCacheHandler", "no ad");
            return null;
        }
        ((AdCache) getAdCache()).removeCache(mPlaceId, (ICacheAd) mAd);
        if (((BaseInterstitial) mAd).isExpired()) {
            AdLogUtil.Log().w("InterstitialCacheHandler", "ad is expired");
            return null;
        }
        ((BaseInterstitial) mAd).setRequestBody(buildRequestBody(null, 2));
        // The trigger id and timestamp are copied only when both the ad's bundle and the trigger
        // bundle exist.
        if (((BaseInterstitial) mAd).mBundle != null && mTriggerBundle != null) {
            ((BaseInterstitial) mAd).mBundle.putString("trigger_id", mTriggerBundle.getString("trigger_id"));
            ((BaseInterstitial) mAd).mBundle.putLong("trigger_ts", mTriggerBundle.getLong("trigger_ts"));
        }
        bindAdListener((BaseInterstitial) mAd, (TAdListenerAdapter) mListener);
        return (BaseInterstitial) mAd;
    }

    /**
     * Redirects the ad's callbacks to the given adapter, but only when the request body carries a
     * WrapTAdAllianceListener. Any other listener type, or a missing body or listener, leaves the
     * ad untouched.
     */
    protected void bindAdListener(BaseInterstitial baseInterstitial, TAdListenerAdapter adListenerMapper) {
        if (baseInterstitial == null) {
            return;
        }
        TAdRequestBody requestBody = baseInterstitial.getRequestBody();
        if (requestBody == null) {
            return;
        }
        TAdListener adListener = requestBody.getAdListener();
        if (adListener == null) {
            return;
        }
        if (adListener instanceof WrapTAdAllianceListener) {
            ((WrapTAdAllianceListener) adListener).setAdListener(adListenerMapper);
        }
    }

    /**
     * Destroys the ad only when the cache no longer holds it for this placement, so an ad still
     * waiting in the cache is kept alive.
     */
    protected void destroyUnusedAd(BaseInterstitial baseInterstitial) {
        if (baseInterstitial != null && !getAdCache().hasAd(mPlaceId, baseInterstitial)) {
            baseInterstitial.destroyAd();
        }
    }

    public InterstitialCacheHandler(String pid, TAdListenerAdapter adListenerMapper) {
        super(pid, adListenerMapper);
    }

    /**
     * The int parameter i is passed in but not used on this path.
     */
    protected BaseInterstitial createInterstitial(Context context, Network network, int i, int ttl) {
        return loadInterstitial(context, network, ttl);
    }

    @Override
    public boolean shouldCacheAfterLoad() {
        return true;
    }

    @Override
    protected Object peekAd() {
        return peekCache();
    }

    @Override
    protected Iad createAd(Context context, Network network, int i, int ttl) {
        return createInterstitial(context, network, i, ttl);
    }

    @Override
    protected void destroyAd(Object ad) {
        onInterstitialDiscarded((BaseInterstitial) ad);
    }

    /**
     * Does nothing in this class and serves as the destroyAd hook, so a subclass that wants
     * discarded ads released must override it.
     */
    protected void onInterstitialDiscarded(BaseInterstitial interstitial) {

    }

    @Override
    protected void recycleAd(Object ad) {
        destroyUnusedAd((BaseInterstitial) ad);
    }

    @Override
    public AdCache<BaseInterstitial> getAdCache() {
        return AdCacheManager.getCache(3);
    }

    @Override
    public Object pollAd() {
        return takeCachedAd();
    }

    @Override
    public boolean isAdExpired() {
        // Reports expired when no ad is held at all.
        return mAd == null || ((BaseInterstitial) mAd).isExpired();
    }

    protected BaseInterstitial peekCache() {
        return getAdCache().getCache(mPlaceId, false);
    }
}
