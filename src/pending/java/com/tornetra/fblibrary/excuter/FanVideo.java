/*
 * Wraps the Audience Network rewarded video ad so it fits the shared BaseVideo life cycle.
 * initVideo builds the SDK ad for the network's code seat id, together with one listener that
 * turns each SDK callback into the matching base-class hook (loaded, failed, clicked, impression,
 * closed, reward). onVideoStartLoad depends on initVideo having run: it initializes the SDK
 * through ExistsCheck.initFan, then loads either with the network's bid payload or without one.
 * The ad object is shared by the callbacks, the load path, show and isLoaded, and it is destroyed
 * and nulled on load error, on close and in destroyAd.
 */
package com.tornetra.fblibrary.excuter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.tornetra.common.base.BaseVideo;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.fblibrary.excuter.check.ExistsCheck;

import app.AppContextHolder;

/**
 * 视频广告实现类
 */
public class FanVideo extends BaseVideo {

    /**
     * isLoaded() requires a non-null ad that has finished loading. It is cleared on load error and on close, so a
     * finished or failed ad is never reported as ready.
     */
    private RewardedVideoAd rewardedVideoAd;
    private RewardedVideoAdListener rewardedVideoListener;

    public FanVideo(Context context, Network network) {
        super(context, network);
    }

    @Override
    public void destroyAd() {
        // The base class is torn down first, then the SDK object is destroyed and nulled. A later
        // onVideoStartLoad then returns early instead of loading a destroyed ad.
        super.destroyAd();
        if(rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        if(rewardedVideoListener != null) {
            rewardedVideoListener = null;
        }
        AdLogUtil.Log().d("video", "destroyAd "+getLogString());
    }

    @Override
    protected void initVideo() {
        if (mContext != null && mContext.get() != null) {
            Context context = mContext.get();

            // The context read from mContext is checked again because only this returned value is
            // passed to the SDK.
            if (context == null) {
                return;
            }

            if(mNetwork != null) {
                // Without a network or context nothing is created, and both fields stay null.
                // onVideoStartLoad then silently does nothing.
                rewardedVideoAd = new RewardedVideoAd(context, mNetwork.getCodeSeatId());
            } else {
                return;
            }
        } else {
            return;
        }

        rewardedVideoListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A null adError skips the failure report to the base class, but the ad is still
                // released below.
                if (adError != null) {
                    AdLogUtil.Log().w("video", "FanVideo --> ad load failed, error :" + adError.getErrorMessage()+getLogString());
                    adFailedToLoad(new TAdErrorCode(adError.getErrorCode(), adError.getErrorMessage()));
                }
                // 加载失败，释放广告对象
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.destroy();
                }
                rewardedVideoAd = null;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdLogUtil.Log().d("video", "FanVideo --> Video Ad was loaded."+getLogString());
                adLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdLogUtil.Log().d("video", "FanVideo --> Ad onAdClicked."+getLogString());
                adClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AdLogUtil.Log().d("video", "FanVideo --> Ad was shown."+getLogString());
                adImpression();
            }

            @Override
            public void onRewardedVideoClosed() {
                // Closing destroys the ad, so isLoaded turns false. Another load needs initVideo
                // to build a new ad, because onVideoStartLoad returns early while the field is
                // null.
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.destroy();
                }
                rewardedVideoAd = null;
                AdLogUtil.Log().d("video", "FanVideo --> video is adClosed"+getLogString());
                adClosed();
            }

            @Override
            public void onRewardedVideoCompleted() {
                AdLogUtil.Log().d("video", "FanVideo --> The user earned the reward."+getLogString());
                onReward();
            }
        };
    }

    private void loadAdInternal() {
        super.loadAd();
    }

    @Override
    protected void onVideoShow() {
        // Only the null check guards show; whether the ad has finished loading is left to
        // isLoaded.
        if (rewardedVideoAd != null) {
            AdLogUtil.Log().d("video", "FanVideo --> onVideoShow."+getLogString());
            rewardedVideoAd.show();
        } else {
            AdLogUtil.Log().w("video", "FanVideo --> The rewarded ad wasn't ready yet.");
        }

    }

    @Override
    public boolean isLoaded() {
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    @Override
    public void loadAd() {
        loadAdInternal();
    }

    @Override
    protected void onVideoStartLoad() {
        if (rewardedVideoAd == null || rewardedVideoListener == null) {
            return;
        }
        try {
            final long startTime = System.currentTimeMillis();
            // Each load goes through SDK initialization first, and the real load happens only in
            // onInitialized. If initFan gets a null context, the listener never runs and no load
            // or failure is reported.
            ExistsCheck.initFan(AppContextHolder.getContext(), new AudienceNetworkAds.InitListener() {
                @Override
                public void onInitialized(AudienceNetworkAds.InitResult initResult) {
                    AdLogUtil.Log().d("FanVideo","onInitialized "+(System.currentTimeMillis() - startTime));

                    // The ad can be nulled by destroyAd or an error while initialization is
                    // pending. A failed init, a missing ad or a missing network are all reported
                    // as FAN_INIT_ERROR.
                    if (initResult == null || !initResult.isSuccess() || rewardedVideoAd == null || mNetwork == null) {
                        adFailedToLoad(TAdErrorCode.FAN_INIT_ERROR);
                        return;
                    }

                    try {
                        String bidPayload = mNetwork.getBidInfo() != null ? mNetwork.getBidInfo().getPayload() : null;
                        if (!TextUtils.isEmpty(bidPayload)) {
                            rewardedVideoAd.loadAd(
                                    rewardedVideoAd.buildLoadAdConfig()
                                            .withBid(mNetwork.getBidInfo().getPayload())
                                            .withAdListener(rewardedVideoListener)
                                            .build());

                            // The bid payload is used only once. Clearing it makes the next load
                            // go without a bid unless a new bid is stored first.
                            mNetwork.setBidInfo(null);
                        } else {
                            rewardedVideoAd.loadAd(
                                    rewardedVideoAd
                                            .buildLoadAdConfig()
                                            .withAdListener(rewardedVideoListener)
                                            .build());
                        }
                    } catch (Throwable th) {
                        // A throw from building or starting the load is only logged here, and
                        // adFailedToLoad is not called.
                        AdLogUtil.Log().e("FanVideo", "onVideoStartLoad " + Log.getStackTraceString(th));
                    }
                }
            });
        } catch (Exception e) {
            AdLogUtil.Log().e("FanVideo", Log.getStackTraceString(e));
        }
    }
}
