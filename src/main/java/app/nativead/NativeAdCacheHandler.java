/*
 * Serves native ads for a placement from the shared native ad cache, and builds network ads when a
 * load needs them. Ads taken from the cache get the current trigger id and timestamp, and their
 * wrapped alliance listener is pointed at this handler's listener adapter. A new network ad comes
 * from getCachedAd if it has one, otherwise from the AdSourceRegistry summary for its source, and
 * is then set up with this handler's settings. The "Hotapps" seat type asks for five ads and
 * passes its flag to cache reads, while any other type asks for one.
 */
package app.nativead;

import android.content.Context;
import android.os.Bundle;

import com.tornetra.common.base.BaseNative;
import com.tornetra.common.bean.AdCache;
import com.tornetra.common.bean.NativeAdWrapper;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdNativeInfo;
import com.tornetra.common.bean.TAdRequestBody;
import com.tornetra.common.interfacz.IBaseAdSummary;
import com.tornetra.common.interfacz.Iad;
import com.tornetra.common.interfacz.TAdListener;
import com.tornetra.common.interfacz.WrapTAdAllianceListener;
import com.tornetra.common.manager.AdCacheManager;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.mediation.ad.TAdListenerAdapter;
import com.tornetra.mediation.handler.CacheHandler;

import java.util.ArrayList;

import adsource.AdSourceRegistry;

public class NativeAdCacheHandler extends CacheHandler {
    /**
     * Passed to every ad this handler builds; nothing in this class changes it from -1.
     */
    private int choicesPosition = -1;
    private static ArrayList<TAdNativeInfo> cachedNativeAds = new ArrayList<>();

    public NativeAdCacheHandler(String seatId, TAdListenerAdapter listenerAdapter) {
        super(seatId, listenerAdapter);
    }

    /**
     * Returns null rather than an empty list when the cache has nothing, and peekAd hands that
     * null straight to the base handler.
     */
    protected ArrayList<TAdNativeInfo> getCachedAds() {
        // The last flag is true only when mAdSeatType is "Hotapps"; calling equals on the literal
        // keeps a null mAdSeatType from throwing.
        ArrayList<TAdNativeInfo> cacheAds = getAdCache().getCaches(mPlaceId, mAdCount, true, "Hotapps".equals(mAdSeatType));
        AdLogUtil.Log().d("NativeCacheHandler", "*---->get ad from cache,size:" + (cacheAds == null ? 0 : cacheAds.size()));
        if (cacheAds == null || cacheAds.isEmpty()) {
            AdLogUtil.Log().w("NativeCacheHandler", "get 0 native ad from cache");
            return null;
        } else {
            applyTriggerAndListeners(cacheAds);
            return cacheAds;
        }
    }

    // Copies the trigger info onto each cached ad and routes its callbacks to this handler's listener.
    protected void applyTriggerAndListeners(ArrayList<TAdNativeInfo> cacheAds) {
        for (TAdNativeInfo data : cacheAds) {
            if (data == null) {
                continue;
            }
            // When mTriggerBundle is null, the trigger fields stay as they were but the listener is
            // still rebound.
            if (mTriggerBundle != null) {
                data.setTriggerId(mTriggerBundle.getString("trigger_id"));
                data.setTriggerTs(mTriggerBundle.getLong("trigger_ts"));
            }
            bindListenerAdapter(data, (TAdListenerAdapter) mListener);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void destroyAd(Object object) {
        // The cast only checks for ArrayList, not its element type, and a null argument throws in
        // the loop. An ad that the shared cache still holds is left for a later load to serve.
        for (TAdNativeInfo data : (ArrayList<TAdNativeInfo>) object) {
            if (data != null && !getAdCache().hasAd(mPlaceId, data)) {
                data.release();
            }
        }
    }

    /**
     * Empty hook that recycleAd calls with the list it receives; subclasses override it to act on
     * that list.
     */
    protected void onCachedAdsLoaded(ArrayList<TAdNativeInfo> cachedAds) {
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void recycleAd(Object object) {
        onCachedAdsLoaded((ArrayList<TAdNativeInfo>) object);
    }

    /**
     * Each early return leaves the ad without a rebound listener and reports nothing.
     */
    private void bindListenerAdapter(TAdNativeInfo nativeAd, TAdListenerAdapter listenerAdapter) {
        if (nativeAd == null) {
            return;
        }
        NativeAdWrapper nativeAdWrapper = nativeAd.getNativeAdWrapper();
        if (nativeAdWrapper == null) {
            return;
        }
        Iad adImpl = nativeAdWrapper.getAdImpl();
        if (adImpl == null) {
            return;
        }
        // A new request body is set before the listener is read, so the listener checked is the
        // one on this new body.
        adImpl.setRequestBody(buildRequestBody(null, 2));
        TAdRequestBody requestBody = adImpl.getRequestBody();
        if (requestBody == null) {
            return;
        }
        TAdListener adListener = requestBody.getAdListener();
        if (adListener == null) {
            return;
        }
        // Listeners of any other type are left pointing where they were.
        if (adListener instanceof WrapTAdAllianceListener) {
            ((WrapTAdAllianceListener) adListener).setAdListener(listenerAdapter);
        }
    }

    @Override
    protected int getRequestAdCount() {
        // For example, "Hotapps" gives 5, while null or any other seat type gives 1; the null
        // check keeps equals from throwing.
        if (mAdSeatType != null && mAdSeatType.equals("Hotapps")) {
            return 5;
        }
        return 1;
    }

    protected BaseNative createNativeAd(Context context, Network network, int count,
                                        int ttl) {
        return buildNativeAd(context, network, count, ttl);
    }

    private BaseNative buildNativeAd(Context context, Network network, int count,
                                     int ttl) {
        BaseNative baseNative = null;
        if (network == null) {
            return null;
        }
        // Set before either lookup, so both the cached ad and the registry ad are requested with
        // it.
        network.setAdt(1);
        // getCachedAd is tried first, and the registry summary for the network's source is only
        // the fallback.
        baseNative = (BaseNative) getCachedAd(network);
        if (baseNative == null) {
            IBaseAdSummary networkLoader = AdSourceRegistry.getInstance().getSummary(network.getSource());
            if (networkLoader != null) {
                // The registry loader is always asked for 1, whatever count is, and count is
                // applied afterwards through setAdCount.
                baseNative = networkLoader.getNative(context, network, 1);
            }
        }
        if (baseNative != null) {
            baseNative.setChoicesPosition(choicesPosition);
            // A ttl of zero or less becomes 60, so -5 gives 60 and 30 stays 30.
            baseNative.setTtl(ttl > 0 ? ttl : 60);
            baseNative.setAdCount(count);
            baseNative.setAdSource(network.getSource());
            baseNative.setAdSeatType(mAdSeatType);
        }
        return baseNative;
    }

    @Override
    protected Iad createAd(Context context, Network network, int count, int ttl) {
        return createNativeAd(context, network, count, ttl);
    }

    @Override
    protected Object peekAd() {
        return getCachedAds();
    }

    @Override
    public boolean isAdExpired() {
        // Ads held by this handler are never reported as expired.
        return false;
    }

    @Override
    public boolean shouldCacheAfterLoad() {
        return true;
    }

    @Override
    public AdCache<TAdNativeInfo> getAdCache() {
        // Every instance reads cache index 1, so all native handlers share one cache.
        return AdCacheManager.getCache(1);
    }
}
