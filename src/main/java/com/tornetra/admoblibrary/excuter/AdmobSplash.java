/*
 * Loads and shows an app-open ad as a splash screen within the BaseSplash lifecycle. getSplash
 * starts SDK initialization and returns a blank placeholder view. When initialization completes,
 * fetchAd loads an ad into appOpenAd and reports it through adLoaded. onSplashShow then shows that
 * ad on the held Activity, or ends the splash through onTimeReach when it cannot. The full-screen
 * callback reports clicks, impressions and show failures, and on dismissal it ends the splash and
 * clears the ad. The static isShowingAd flag is shared by every instance, so an ad showing from
 * one instance makes showAdIfAvailable on any other end the splash instead.
 */
package com.tornetra.admoblibrary.excuter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.tornetra.admoblibrary.check.ExistsCheck;
import com.tornetra.admoblibrary.util.PlatformUtil;
import com.tornetra.common.base.BaseSplash;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;

import app.video.res.AppContextHolder;

public class AdmobSplash extends BaseSplash {
    private static final String TAG = "AdmobSplash";
    /**
     * Static, so one flag serves all instances: it is set when an ad reaches the screen and
     * cleared on dismissal, and while it is true showAdIfAvailable skips show.
     */
    private static boolean isShowingAd = false;
    private static String AD_UNIT_ID = "";
    /**
     * Holds the loaded ad from load success until dismissal or destroyAd; a non-null value is all
     * that isAdAvailable checks.
     */
    public AppOpenAd appOpenAd = null;
    /**
     * Kept as a field so destroyAd can drop it; each fetchAd call that gets past the early return
     * builds a new one.
     */
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;

    public AdmobSplash(Context context, Network network) {
        super(context, network);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        // Detaching the full-screen callback keeps later show or dismiss events from calling into
        // this destroyed instance.
        if (appOpenAd != null) {
            appOpenAd.setFullScreenContentCallback(null);
            appOpenAd = null;
        }
        if (null != loadCallback) {
            loadCallback = null;
        }
        AdLogUtil.Log().d(TAG, "destroy " + getLogString());
    }

    @Override
    protected View getSplash() {
        // Captured only to log how long SDK initialization took before the load begins.
        long startTime = System.currentTimeMillis();
        // The load is started from the completion listener rather than here, so it runs only after
        // SDK initialization.
        ExistsCheck.checkAndInit(AppContextHolder.getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AdLogUtil.Log().d(TAG, "onInitializationComplete " + (System.currentTimeMillis() - startTime));
                fetchAd();
            }
        });
        // The ad draws full screen through show, so the returned view is an empty placeholder
        // built on the application context; with no context held the method returns null.
        if (AppContextHolder.getContext() != null)
            return new View(AppContextHolder.getContext().getApplicationContext());
        else
            return null;
    }

    public void fetchAd() {
        // An ad already held is kept rather than loaded again; appOpenAd returns to null only on
        // dismissal or destroyAd.
        if (isAdAvailable()) {
            return;
        }
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        // A null ad is ignored, leaving appOpenAd unchanged and reporting neither
                        // success nor failure.
                        if (null == ad) {
                            return;
                        }
                        appOpenAd = ad;
                        adLoaded();
                        AdLogUtil.Log().d(TAG, "admob appOpenAd onAdLoaded" + getLogString());
                        appOpenAd
                                .setFullScreenContentCallback(
                                        new FullScreenContentCallback() {
                                            @Override
                                            public void onAdClicked() {
                                                super.onAdClicked();
                                                adClicked();
                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                super.onAdDismissedFullScreenContent();
                                                // Dismissal ends the splash through onSkipClick.
                                                // Clearing appOpenAd then makes isAdAvailable false,
                                                // so the next fetchAd loads a fresh ad, and
                                                // resetting the static flag lets any instance show
                                                // again.
                                                onSkipClick();
                                                appOpenAd = null;
                                                isShowingAd = false;
                                                AdLogUtil.Log().d(TAG, "admob splashview onAdClicked" + getLogString());
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                if (null != adError) {
                                                    // A show failure is reported through the
                                                    // load-failure path with the SDK's code and message;
                                                    // appOpenAd is kept, so isAdAvailable stays true.
                                                    adFailedToLoad(new TAdErrorCode(adError.getCode(), adError.getMessage()));
                                                    AdLogUtil.Log().d(TAG, "admob splashview show fail" + ":" + adError.getMessage() + getLogString());
                                                }
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                super.onAdShowedFullScreenContent();
                                                adImpression();
                                                isShowingAd = true;
                                                AdLogUtil.Log().d(TAG, "admob splashview onAdShow" + getLogString());
                                            }

                                            @Override
                                            public void onAdImpression() {
                                                super.onAdImpression();
                                            }
                                        });
                    }


                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        if (null != loadAdError) {
                            adFailedToLoad(new TAdErrorCode(loadAdError.getCode(), loadAdError.getMessage()));
                            AdLogUtil.Log().w(TAG, "admob splashview onError" + ":" + loadAdError.toString() + getLogString());
                        }
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // The SDK invokes onAdLoaded; it forwards to onAppOpenAdLoaded, which
                        // holds the null check and the callback wiring.
                        onAppOpenAdLoaded(ad);
                    }
                };

        // A load starts only when a network with a non-empty seat id is set. Otherwise, and when
        // load throws, this method calls neither adLoaded nor adFailedToLoad.
        if (mNetwork != null && !TextUtils.isEmpty(mNetwork.getCodeSeatId())) {
            try {
                AppOpenAd.load(
                        AppContextHolder.getContext(), mNetwork.getCodeSeatId(), PlatformUtil.getAdRequest(), getOrientation(), loadCallback);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public void showAdIfAvailable() {
        // Every path that does not show an ad ends the splash through onTimeReach: another ad
        // still showing, nothing loaded, no activity held, or show throwing.
        Context context = mContext != null ? mContext.get() : null;
        // Show needs a live Activity: the weak reference may hold another Context type or may
        // already be cleared.
        if (!isShowingAd && isAdAvailable() && context instanceof Activity) {
            try {
                appOpenAd.show((Activity) context);
            } catch (Exception e) {
                onTimeReach();
            }
        } else {
            onTimeReach();
        }
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    @Override
    protected boolean supportTimer() {
        return false;
    }

    @Override
    protected void onSplashStartLoad() {
    }

    @Override
    protected void onSplashShow() {
        // Showing the splash means showing the held ad, or ending the splash through
        // showAdIfAvailable when there is none.
        showAdIfAvailable();
    }
}
