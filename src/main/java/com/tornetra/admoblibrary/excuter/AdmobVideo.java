/*
 * Loads and shows a rewarded video ad within the BaseVideo lifecycle. initVideo builds the load
 * callback, and onVideoStartLoad hands it to RewardedAd.load once SDK initialization completes. On
 * success the callback stores the ad in rewardedAd and calls adLoaded; on failure it calls
 * adFailedToLoad. onVideoShow attaches a full-screen callback, shows the ad on the held Activity
 * and turns an earned reward into onReward. The ad is used once: dismissal, a show failure and
 * destroyAd each clear rewardedAd, so isLoaded stays false until the next load succeeds.
 */
package com.tornetra.admoblibrary.excuter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.tornetra.admoblibrary.check.ExistsCheck;
import com.tornetra.admoblibrary.util.PlatformUtil;
import com.tornetra.common.base.BaseVideo;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;

import app.video.res.AppContextHolder;

import java.lang.ref.WeakReference;

public class AdmobVideo extends BaseVideo {
    /**
     * Non-null from load success until dismissal, a show failure or destroyAd; isLoaded reads only
     * this field.
     */
    private RewardedAd rewardedAd;
    /**
     * Built by initVideo and passed to every load; destroyAd clears it.
     */
    private RewardedAdLoadCallback rewardedLoadCallback;

    public AdmobVideo(Context mContext, com.tornetra.common.bean.Network mNetwork) {
        super(mContext, mNetwork);
    }

    @Override
    protected void initVideo() {
        rewardedLoadCallback =
                new RewardedAdLoadCallback() {
                    // Stores whatever ad arrives, null included, so a null ad leaves isLoaded
                    // false even though adLoaded is still called.
                    public void onRewardedAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        AdLogUtil.Log().d("AdmobVideo", "AdmobVideo --> Video Ad was loaded." + getLogString());
                        adLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Any earlier ad is dropped on failure, so isLoaded reports false before
                        // the failure is passed on.
                        rewardedAd = null;
                        AdLogUtil.Log().w("AdmobVideo", "AdmobVideo --> ad load failed, error :" + loadAdError.toString() + getLogString());
                        adFailedToLoad(new TAdErrorCode(loadAdError.getCode(), loadAdError.getMessage()));
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        // The SDK invokes onAdLoaded; it forwards to onRewardedAdLoaded.
                        onRewardedAdLoaded(ad);
                    }
                };
    }

    @Override
    public boolean isLoaded() {
        return rewardedAd != null;
    }

    @Override
    protected void onVideoShow() {
        // The reference can clear between the two get() calls, so context is null-checked again
        // before it is used.
        WeakReference<Context> mContext = this.mContext;
        if (null != mContext && null != mContext.get()) {
            final Context context = mContext.get();
            if (rewardedAd != null && null != context) {
                try {
                    // The callback is attached before show so that the shown, failed and dismissed
                    // events reach this instance.
                    rewardedAd
                            .setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            AdLogUtil.Log().d("AdmobVideo", "AdmobVideo --> Ad was shown." + getLogString());
                                            adImpression();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            AdLogUtil.Log().w("AdmobVideo", "AdmobVideo --> Ad failed to show." + getLogString());
                                            // Clearing the ad makes isLoaded false; onAdShowError
                                            // is called only when the SDK passes a non-null error.
                                            rewardedAd = null;
                                            if (adError != null) {
                                                onAdShowError(new TAdErrorCode(adError.getCode(), adError.getMessage()));
                                            }
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // The ad is dropped before adClosed runs, so isLoaded
                                            // is already false when closing is reported.
                                            rewardedAd = null;
                                            AdLogUtil.Log().d("AdmobVideo", "AdmobVideo --> video is adClosed");
                                            adClosed();
                                        }

                                        @Override
                                        public void onAdClicked() {
                                            super.onAdClicked();
                                            adClicked();
                                        }
                                    });
                    // show needs an Activity; with any other Context the callback is attached, but
                    // nothing is shown and nothing is reported.
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        AdLogUtil.Log().d("AdmobVideo", " activity is finish =" + activity.isFinishing());
                        // The reward listener is separate from the full-screen callback; onReward
                        // runs only when the SDK reports that the reward was earned.
                        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(final RewardItem rItem) {
                                AdLogUtil.Log().d("AdmobVideo", "AdmobVideo --> The user earned the reward." + getLogString());
                                onReward();
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // An exception while attaching the callback or showing is reported through the
                    // load-failure path with the fixed code 1 and the exception message.
                    adFailedToLoad(new TAdErrorCode(1, ex.getMessage()));
                    AdLogUtil.Log().e("AdmobVideo", "AdmobVideo --> onVideoShow 展示异常" + Log.getStackTraceString(ex) + getLogString());
                }
            } else {
                AdLogUtil.Log().w("AdmobVideo", "AdmobVideo --> The rewarded ad wasn't ready yet." + getLogString());
            }
        } else {
            AdLogUtil.Log().w("AdmobVideo", "AdmobVideo --> onVideoShow null == mContext.get() || null == mContext" + getLogString());
        }
    }

    @Override
    protected boolean supportTimer() {
        return false;
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (rewardedAd != null) {
            rewardedAd = null;
        }
        AdLogUtil.Log().d("AdmobVideo", "AdmobVideo --> destroy" + getLogString());
        // With the callback gone, a later onVideoStartLoad reports failure until initVideo builds
        // a new one.
        if (null != rewardedLoadCallback) {
            rewardedLoadCallback = null;
        }
    }

    @Override
    protected void onVideoStartLoad() {
        // Captured only to log how long SDK initialization took.
        long startTime = System.currentTimeMillis();
        ExistsCheck.checkAndInit(AppContextHolder.getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AdLogUtil.Log().d("AdmobVideo", "onInitializationComplete " + (System.currentTimeMillis() - startTime));
                try {
                    // Each missing input ends the attempt with code 1 instead of calling load. The
                    // callback check catches a load requested before initVideo or after destroyAd.
                    if (mNetwork == null || TextUtils.isEmpty(mNetwork.getCodeSeatId()) || rewardedLoadCallback == null) {
                        adFailedToLoad(new TAdErrorCode(1, "rewardedAdLoadCallback or codeSeatId is null"));
                        return;
                    }
                    RewardedAd.load(AppContextHolder.getContext(), mNetwork.getCodeSeatId(), PlatformUtil.getAdRequest(), rewardedLoadCallback);
                } catch (Exception ex) {
                    // Exceptions from load are reported as code 1 with their message, so the
                    // caller still receives a failure.
                    adFailedToLoad(new TAdErrorCode(1, ex.getMessage()));
                    ex.printStackTrace();
                    AdLogUtil.Log().e("AdmobVideo", "AdmobVideo --> RewardedAd.load exception " + Log.getStackTraceString(ex) + getLogString());
                }
            }
        });

    }
}
