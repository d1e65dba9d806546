/*
 * Supplies interstitial video ads for a placement through the ad cache that AdCacheManager returns
 * for 5. createAd builds or reuses a BaseVideo for a network and sets its ttl, source and load
 * status. pollVideo later takes the held mAd out of that cache and rejects it if it has expired.
 * Otherwise it gives the ad a fresh request body and the current trigger info, and points its
 * wrapped listener at this handler's listener. recycleAd destroys an ad only when the cache no
 * longer holds it for this placement.
 */
package app.video3;

import android.content.Context;

import adsource.AdSourceRegistry;

import com.tornetra.common.base.BaseVideo;
import com.tornetra.common.bean.AdCache;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdRequestBody;
import com.tornetra.common.interfacz.IBaseAdSummary;
import com.tornetra.common.interfacz.ICacheAd;
import com.tornetra.common.interfacz.TAdListener;
import com.tornetra.common.interfacz.WrapTAdAllianceListener;
import com.tornetra.common.manager.AdCacheManager;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.mediation.ad.TAdListenerAdapter;
import com.tornetra.mediation.handler.CacheHandler;

public class InterstitialCacheHandler extends CacheHandler {

    public InterstitialCacheHandler(String placeId, TAdListenerAdapter listener) {
        super(placeId, listener);
    }

    private BaseVideo createVideo(Context context, Network network, int loadAdTimeOut) {
        if (network == null) {
            return null;
        }
        // The result of getCachedAd is used first; the ad summary for the network's source is asked only
        // when it gives null.
        BaseVideo video = (BaseVideo) getCachedAd(network);
        // This is set on every non-null network, whether or not a cached ad was found, using the
        // same value that getAdCache passes to AdCacheManager.
        network.setAdt(5);
        if (video == null) {
            IBaseAdSummary adsummary = AdSourceRegistry.getInstance().getAdSummary(network.getSource());
            if (adsummary != null) {
                video = adsummary.getVideo(context, network);
            }
        }
        if (video != null) {
            // A non-positive timeout falls back to 60: loadAdTimeOut 0 gives ttl 60, and 30 gives
            // 30.
            video.setTtl(loadAdTimeOut > 0 ? loadAdTimeOut : 60);
            video.setAdSource(network.getSource());
            video.setLoadStatus(0);
        }
        return video;
    }

    @Override
    protected BaseVideo createAd(Context context, Network network, int recallType, int loadAdTimeOut) {
        return createVideo(context, network, loadAdTimeOut);
    }

    @Override
    protected void destroyAd(Object o) {
        destroyVideo((BaseVideo) o);
    }

    protected void destroyVideo(BaseVideo video) {

    }

    @Override
    protected void recycleAd(Object o) {
        recycleVideo((BaseVideo) o);
    }

    /**
     * Returns silently if the ad, its request body or that body's listener is null. The inner
     * listener is replaced only when the body's listener is a WrapTAdAllianceListener; otherwise
     * nothing changes.
     */
    protected void bindListener(BaseVideo ad, TAdListener l) {
        if (ad == null) {
            return;
        }
        TAdRequestBody request = ad.getRequestBody();
        if (request == null) {
            return;
        }
        TAdListener adListener = request.getAdListener();
        if (adListener == null) {
            return;
        }
        TAdListener targetAdListener = adListener;
        if (targetAdListener instanceof WrapTAdAllianceListener) {
            ((WrapTAdAllianceListener) targetAdListener).setAdListener(l);
        }
    }

    @Override
    protected Object peekAd() {
        return peekVideo();
    }

    protected BaseVideo peekVideo() {
        return (BaseVideo) getAdCache().getCache(mPlaceId, false);
    }

    @Override
    public AdCache<BaseVideo> getAdCache() {
        return AdCacheManager.getCache(5);
    }

    @Override
    public boolean isAdExpired() {
        // True when mAd is null or the ad it holds has expired.
        return mAd == null || ((BaseVideo) mAd).isExpired();
    }

    @Override
    public boolean shouldCacheAfterLoad() {
        return false;
    }

    @Override
    public Object pollAd() {
        return pollVideo();
    }

    public BaseVideo pollVideo() {
        if (mAd == null) {
            AdLogUtil.Log().w("InterstitialCacheHandler", "no ad");
            return null;
        }
        ((AdCache) getAdCache()).removeCache(mPlaceId, (ICacheAd) mAd);
        if (((BaseVideo) mAd).isExpired()) {
            AdLogUtil.Log().w("InterstitialCacheHandler", "ad is expired");
            return null;
        }
        ((BaseVideo) mAd).setRequestBody(buildRequestBody(null, 2));
        // Carry the trigger info of the current request over to the returned ad
        if (((BaseVideo) mAd).mBundle != null && mTriggerBundle != null) {
            ((BaseVideo) mAd).mBundle.putString("trigger_id", mTriggerBundle.getString("trigger_id"));
            ((BaseVideo) mAd).mBundle.putLong("trigger_ts", mTriggerBundle.getLong("trigger_ts"));
        }
        // Runs after setRequestBody, so it reads the listener of the newly built request body
        // rather than the old one.
        bindListener((BaseVideo) mAd, mListener);
        return (BaseVideo) mAd;
    }

    protected void recycleVideo(BaseVideo ad) {
        if (ad == null) {
            return;
        }
        // An ad still held in the cache for this placement is kept for reuse; only an ad the cache
        // does not hold is destroyed.
        if (!getAdCache().hasAd(mPlaceId, ad)) {
            ad.destroyAd();
        }
    }
}
