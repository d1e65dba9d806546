// Stand-in for the Tornetra ad-mediation SDK's cache handler (vendor, not in the tree, not served): per
// placement, it serves a cached unexpired ad or loads one from the placement's networks (first network
// first). Loaded ads go into the handler's AdCache; every callback reaches the placement listener. No ad
// server is configured here, so a placement without networks fails at once with AD_FILL_FAILED.
package com.tornetra.mediation.handler;

import android.content.Context;
import android.os.Bundle;

import com.tornetra.common.base.BaseAd;
import com.tornetra.common.bean.AdCache;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.bean.TAdNativeInfo;
import com.tornetra.common.bean.TAdRequestBody;
import com.tornetra.common.interfacz.ICacheAd;
import com.tornetra.common.interfacz.Iad;
import com.tornetra.common.interfacz.TAdListener;
import com.tornetra.common.interfacz.WrapTAdAllianceListener;

import java.util.List;

public abstract class CacheHandler {
    protected final String mPlaceId;
    protected TAdListener mListener;
    protected Object mAd;
    protected Bundle mTriggerBundle;
    protected int mAdCount = 1;
    protected String mAdSeatType;

    public CacheHandler(String placeId, TAdListener listener) {
        this.mPlaceId = placeId;
        this.mListener = listener;
    }

    /** The cache this handler's ad kind lives in. */
    public abstract AdCache<?> getAdCache();

    /** The cached ad (or ads) for this placement without taking it out, or null. */
    protected abstract Object peekAd();

    /** Creates the network ad object for one network slot. */
    protected abstract Iad createAd(Context context, Network network, int countOrType, int ttl);

    /** Takes the ad to show out of the cache; by default the peeked one. */
    public Object pollAd() {
        return peekAd();
    }

    protected void destroyAd(Object ad) {
    }

    protected void recycleAd(Object ad) {
    }

    public boolean isAdExpired() {
        return mAd == null || (mAd instanceof ICacheAd && ((ICacheAd) mAd).isExpired());
    }

    /** Whether a loaded ad is only cached (shown later) rather than handed over at once. */
    public boolean shouldCacheAfterLoad() {
        return false;
    }

    protected int getRequestAdCount() {
        return mAdCount;
    }

    /** An unused ad object already made for this network slot; the stand-in keeps none. */
    protected Object getCachedAd(Network network) {
        return null;
    }

    /** A request body whose listener forwards to the given listener (or the placement listener). */
    protected TAdRequestBody buildRequestBody(TAdListener listener, int requestType) {
        TAdListener target = listener != null ? listener : mListener;
        return new TAdRequestBody.AdRequestBodyBuild().setAdListener(new WrapTAdAllianceListener(target)).build();
    }

    public void setTriggerBundle(Bundle bundle) {
        this.mTriggerBundle = bundle;
    }

    public void setAdCount(int count) {
        this.mAdCount = count;
    }

    public void setAdSeatType(String seatType) {
        this.mAdSeatType = seatType;
    }

    public Object getAd() {
        return mAd;
    }

    public void destroy() {
        if (mAd != null) {
            destroyAd(mAd);
            mAd = null;
        }
    }

    /** Serves a cached ad or starts loading from the first of the networks. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void load(Context context, List<Network> networks, int ttl) {
        Object cached = peekAd();
        if (cached != null && !(cached instanceof ICacheAd && ((ICacheAd) cached).isExpired())) {
            mAd = cached;
            if (mListener != null) {
                mListener.onLoad(0);
            }
            return;
        }
        if (networks == null || networks.isEmpty()) {
            if (mListener != null) {
                mListener.onError(TAdErrorCode.AD_FILL_FAILED);
            }
            return;
        }
        final Network network = networks.get(0);
        final Iad ad = createAd(context, network, getRequestAdCount(), ttl);
        if (ad == null) {
            if (mListener != null) {
                mListener.onError(TAdErrorCode.AD_FILL_FAILED);
            }
            return;
        }
        final AdCache cache = getAdCache();
        ad.setRequestBody(buildRequestBody(new TAdListener() {
            @Override
            public void onLoad(int platForm) {
                mAd = ad;
                if (cache != null) {
                    cache.addCache(mPlaceId, ad);
                }
                if (mListener != null) {
                    mListener.onLoad(platForm);
                }
            }

            @Override
            public void onLoad(List<? extends TAdNativeInfo> nativeInfos, int platForm) {
                mAd = nativeInfos;
                if (cache != null) {
                    for (TAdNativeInfo info : nativeInfos) {
                        cache.addCache(mPlaceId, info);
                    }
                }
                if (mListener != null) {
                    mListener.onLoad(nativeInfos, platForm);
                }
            }

            @Override
            public void onError(TAdErrorCode errorCode) {
                recycleAd(ad);
                if (mListener != null) {
                    mListener.onError(errorCode);
                }
            }

            @Override
            public void onShow(int platForm) {
                if (mListener != null) {
                    mListener.onShow(platForm);
                }
            }

            @Override
            public void onClicked(int platForm) {
                if (mListener != null) {
                    mListener.onClicked(platForm);
                }
            }

            @Override
            public void onClosed(int platForm) {
                if (mListener != null) {
                    mListener.onClosed(platForm);
                }
            }

            @Override
            public void onRewarded() {
                if (mListener != null) {
                    mListener.onRewarded();
                }
            }
        }, 1));
        if (ad instanceof BaseAd) {
            ((BaseAd) ad).loadAd();
        }
    }
}
