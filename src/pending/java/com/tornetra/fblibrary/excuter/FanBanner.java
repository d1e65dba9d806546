/*
 * Adapts an Audience Network AdView to the BaseBanner lifecycle. getBanner creates the view lazily
 * from the network's code seat id and a size chosen by bannerSize. Its listener forwards loaded,
 * error, click and impression events to the base class callbacks. onBannerLoad posts work to
 * PltatformUtil.handler that initialises the SDK through ExistsCheck. After a successful init, it
 * loads the view with the listener and with the bid payload if there is one. onBannerDestroy
 * destroys and clears the view, and isExpired also treats a view the SDK has invalidated as
 * expired.
 */
package com.tornetra.fblibrary.excuter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.tornetra.common.base.BaseBanner;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.fblibrary.excuter.check.ExistsCheck;
import com.tornetra.fblibrary.excuter.util.PltatformUtil;

import app.video.res.AppContextHolder;

import java.lang.ref.WeakReference;

public class FanBanner extends BaseBanner {
    private AdView adView;
    private AdSize adSize;
    private AdListener adListener;
    /**
     * Size code from the caller; createAdView maps 0 to height 50, 1 and 3 to height 90, and 2 to
     * the 250 rectangle.
     */
    private int bannerSize;


    public FanBanner(Context context, Network data,int bannerSize) {
        super(context, data);
        // Only a weak reference to the caller's context is kept; the view itself is built with the
        // application context from AppContextHolder.
        this.mContext = new WeakReference<>(context);
        this.bannerSize=bannerSize;
        AdLogUtil.Log().d("FanBanner", "bannerSize:=" + bannerSize + getLogString());
    }

    protected AdView createAdView() {
        // The view is built once: later calls return the same view until onBannerDestroy clears
        // it, and no view is built without a code seat id.
        if (adView == null) {
            if(mNetwork==null || TextUtils.isEmpty(mNetwork.getCodeSeatId())){
                return null;
            }
            switch (bannerSize){

                case 0:
                     adSize =AdSize.BANNER_HEIGHT_50;
                     break;
                case 1:
                    adSize=AdSize.BANNER_HEIGHT_90;
                    break;
                case 2:
                    adSize=AdSize.RECTANGLE_HEIGHT_250;
                    break;
                case 3:
                    adSize=AdSize.BANNER_HEIGHT_90;
                    break;
            }
            adView = new AdView(AppContextHolder.getContext(), mNetwork.getCodeSeatId(), adSize);
            // The listener is kept in a field rather than attached here; it is passed in the load
            // config when onBannerLoad runs.
            adListener = new AdListener() {

                @Override
                public void onAdLoaded(Ad ad) {
                    AdLogUtil.Log().d("FanBanner", "banner onAdLoaded" + getLogString());
                    adLoaded();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLogUtil.Log().w("FanBanner", "banner onError:" + adError.getErrorCode() + getLogString());
                    // SDK errors are wrapped with their own code and message, so callers see the
                    // network's code rather than a local one.
                    adFailedToLoad(new TAdErrorCode(adError.getErrorCode(), adError.getErrorMessage()));
                }

                @Override
                public void onAdClicked(Ad ad) {
                    AdLogUtil.Log().d("FanBanner", "banner onAdClicked" + getLogString());
                    adClicked();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    AdLogUtil.Log().d("FanBanner", "banner onLoggingImpression" + getLogString());
                    adImpression();
                }

            };
        }
        return adView;
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        AdLogUtil.Log().d("FanBanner", "destroyAd " + getLogString());
    }

    @Override
    public boolean isExpired() {
        if (adView != null) {
            // An ad the SDK has invalidated counts as expired even when the base class does not
            // consider it expired.
            return adView.isAdInvalidated() || super.isExpired();
        }
        return super.isExpired();
    }

    @Override
    protected void onBannerDestroy() {
        if (null != adView) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    protected void showBanner() {
        if (null != adView) {
            adView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void loadAd() {
        loadBaseAd();
    }

    private void loadBaseAd() {
        super.loadAd();
    }

    @Override
    public boolean isSupportRtBidding() {
        return true;
    }

    @Override
    protected View getBanner() {
        return createAdView();
    }


    @Override
    protected void onBannerLoad() {
        // SDK initialisation and loading run through PltatformUtil.handler rather than on the
        // calling thread; a throw while starting is only logged, with no failure callback.
        post(PltatformUtil.handler, new Runnable() {
            @Override
            public void run() {
                try {
                    final long startTime = System.currentTimeMillis();
                    ExistsCheck.initFan(AppContextHolder.getContext(), new AudienceNetworkAds.InitListener() {
                        @Override
                        public void onInitialized(AudienceNetworkAds.InitResult initResult) {

                            AdLogUtil.Log().d("FanBanner", "onInitialized " + (System.currentTimeMillis() - startTime));

                            // The load fails when init did not succeed or when no view exists yet,
                            // so getBanner must have created the view before this callback fires.
                            if (initResult == null || !initResult.isSuccess() || adView == null || mNetwork == null) {
                                adFailedToLoad(TAdErrorCode.FAN_INIT_ERROR);
                                return;
                            }
                            String bidPayload = null;
                            if (mNetwork.getBidInfo() != null) {
                                bidPayload = mNetwork.getBidInfo().getPayload();
                            }
                            if (TextUtils.isEmpty(bidPayload)) {
                                adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
                            } else {
                                AdLogUtil.Log().d("FanBanner", "load banner with bid info");
                                // The payload is used once: clearing the bid info makes the next
                                // load on this network an ordinary request without a bid.
                                adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).withBid(mNetwork.getBidInfo().getPayload()).build());
                                //清空
                                mNetwork.setBidInfo(null);
                            }
                        }
                    });
                } catch (Throwable e) {
                    AdLogUtil.Log().e("FanBanner", "onBannerLoad " + Log.getStackTraceString(e));
                }
            }
        });
    }
}
