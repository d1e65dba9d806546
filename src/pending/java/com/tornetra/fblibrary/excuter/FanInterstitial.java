/*
 * Adapts an Audience Network InterstitialAd to the BaseInterstitial lifecycle. initInterstitial
 * creates the ad from the network's code seat id. It also builds a listener that forwards load,
 * error, click, impression and dismiss events to the base class callbacks. onInterstitialStartLoad
 * posts to PltatformUtil.handler and initialises the SDK through ExistsCheck. After a successful
 * init, it loads the ad with that listener and with any bid payload. Showing calls the SDK's show,
 * and destroyAd destroys and clears the ad after the base class teardown.
 */
package com.tornetra.fblibrary.excuter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.tornetra.common.base.BaseInterstitial;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.fblibrary.excuter.check.ExistsCheck;
import com.tornetra.fblibrary.excuter.util.PltatformUtil;

import app.video.res.AppContextHolder;

public class FanInterstitial extends BaseInterstitial {

    private InterstitialAd interstitialAd;
    private InterstitialAdListener interstitialListener;

    public FanInterstitial(Context context, Network data) {
        super(context, data);
    }

    @Override
    public boolean isLoaded() {
        // Loaded means an ad object exists and the SDK reports it loaded; this is false again
        // after destroyAd clears the field.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    protected void initInterstitial() {
        // The ad is created at most once until destroyAd clears it; with no network data nothing
        // is created, so the later load and show steps find no ad.
        if (null != interstitialAd || null == mNetwork) {
            return;
        }
        interstitialAd = new InterstitialAd(AppContextHolder.getContext(), mNetwork.getCodeSeatId());
        // The listener is stored here and only attached through the load config, not to the ad
        // object.
        interstitialListener = new InterstitialAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                AdLogUtil.Log().d("FanInterstitial", "interstitial is Loaded" + getLogString());
                adLoaded();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                AdLogUtil.Log().w("FanInterstitial", "interstitial is error, error code is " + adError.getErrorCode() +
                        ", error msg is " + adError.getErrorMessage() + getLogString());
                adFailedToLoad(new TAdErrorCode(adError.getErrorCode(), adError.getErrorMessage()));
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdLogUtil.Log().d("FanInterstitial", "interstitial is click" + getLogString());
                adClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                adImpression();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Display is only logged; impressions are reported through onLoggingImpression
                // instead.
                AdLogUtil.Log().d("FanInterstitial", "interstitial ad show" + getLogString());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdLogUtil.Log().d("FanInterstitial", "interstitial close" + getLogString());
                adClosed();
            }
        };
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        // This runs after super.destroyAd(), so the SDK object is released last, and resetting the
        // field lets initInterstitial build a fresh ad.
        if (null != interstitialAd) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        AdLogUtil.Log().d("FanInterstitial", "destroyAd " + getLogString());
    }
    @Override
    public boolean isExpired() {
        if(interstitialAd != null){
            // An ad the SDK has invalidated counts as expired regardless of what the base class
            // says.
            return interstitialAd.isAdInvalidated() || super.isExpired();
        }
        return super.isExpired();
    }

    @Override
    protected void onInterstitialShow(Activity context) {
        // With no ad object, show does nothing.
        if (null != interstitialAd) {
            interstitialAd.show();
        }
    }

    private void loadBaseAd() {
        super.loadAd();
    }

    @Override
    public boolean isSupportRtBidding() {
        return true;
    }

    @Override
    public void loadAd() {
        loadBaseAd();
    }

    @Override
    protected void onInterstitialStartLoad() {
        // The load is skipped when no ad was created or one is already loaded, so a repeat call
        // does not reload an ad that is ready.
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            post(PltatformUtil.handler, new Runnable() {
                @Override
                public void run() {
                    try {
                        final long startTime = System.currentTimeMillis();
                        ExistsCheck.initFan(AppContextHolder.getContext(), new AudienceNetworkAds.InitListener() {
                            @Override
                            public void onInitialized(AudienceNetworkAds.InitResult initResult) {

                                AdLogUtil.Log().d("FanInterstitial", "onInitialized " + (System.currentTimeMillis() - startTime));

                                // The ad is checked again here because destroyAd can clear the
                                // field before this callback runs.
                                if (initResult == null || !initResult.isSuccess() || interstitialAd == null || mNetwork == null) {
                                    adFailedToLoad(TAdErrorCode.FAN_INIT_ERROR);
                                    return;
                                }
                                String bidPayload = null;
                                if (mNetwork.getBidInfo() != null) {
                                    bidPayload = mNetwork.getBidInfo().getPayload();
                                }
                                if (TextUtils.isEmpty(bidPayload)) {
                                    interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialListener).build());
                                } else {
                                    // Bid payloads are used once: clearing the bid info makes the
                                    // next load a plain request.
                                    interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialListener).withBid(mNetwork.getBidInfo().getPayload()).build());
                                    //清空
                                    mNetwork.setBidInfo(null);
                                }
                            }
                        });
                    } catch (Throwable e) {
                        // A throw while starting the load is only logged, so no failure callback
                        // reaches the base class.
                        AdLogUtil.Log().e("FanInterstitial", "onInterstitialStartLoad " + Log.getStackTraceString(e));
                    }
                }
            });
        }
    }
}
