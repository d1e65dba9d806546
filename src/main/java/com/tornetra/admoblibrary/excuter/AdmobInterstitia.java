/*
 * Adapts an AdMob InterstitialAd to the BaseInterstitial lifecycle. initInterstitial must run
 * before onInterstitialStartLoad, because it creates the load callback that the start step hands
 * to InterstitialAd.load once ExistsCheck reports SDK initialization. A successful load stores the
 * ad, which makes isLoaded true and lets onInterstitialShow display it. Dismissal, a show failure
 * or a load failure clears it again. SDK events are forwarded to the base callbacks adLoaded,
 * adFailedToLoad, adClicked, adImpression and adClosed.
 */
package com.tornetra.admoblibrary.excuter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.tornetra.admoblibrary.check.ExistsCheck;
import com.tornetra.admoblibrary.util.PlatformUtil;
import com.tornetra.common.base.BaseInterstitial;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;

import app.video.res.AppContextHolder;

/**
 * the type Admob interstitia.
 */
public class AdmobInterstitia extends BaseInterstitial {

    /**
     * The loaded, not yet shown ad; whether it is set is exactly what isLoaded reports.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created by initInterstitial and passed to each load; while it is null, the load step reports
     * a failure instead of loading.
     */
    private InterstitialAdLoadCallback loadCallback;

    /**
     * Instantiates a new Admob interstitia.
     *
     * @param context the context
     * @param network the network
     */
    public AdmobInterstitia(Context context, Network network) {
        super(context, network);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        AdLogUtil.Log().d("AdmobInterstitia", "destroy" + getLogString());
        // Dropping the callback means a later onInterstitialStartLoad reports error code 1 rather
        // than loading, unless initInterstitial runs again.
        if (loadCallback != null) {
            loadCallback = null;
        }
    }

    @Override
    protected void initInterstitial() {
        loadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                onInterstitialLoaded(ad);
            }

            // Stores the ad and signals adLoaded first, then attaches the full-screen callback
            // that tracks the show.
            public void onInterstitialLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                AdLogUtil.Log().d("AdmobInterstitia", "Interstitial is Loaded" + getLogString());
                AdmobInterstitia.this.interstitialAd = ad;
                adLoaded();
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        adClicked();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // An interstitial is shown once, so dismissal clears it and isLoaded turns
                        // false.
                        AdmobInterstitia.this.interstitialAd = null;
                        AdLogUtil.Log().d("AdmobInterstitia", "Interstitial is adClosed" + getLogString());
                        adClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError e) {
                        super.onAdFailedToShowFullScreenContent(e);
                        // A show failure also clears the ad and is reported through the same
                        // adFailedToLoad path as a load failure; a null error clears the ad
                        // without reporting.
                        AdmobInterstitia.this.interstitialAd = null;
                        if (e != null) {
                            adFailedToLoad(new TAdErrorCode(e.getCode(), e.getMessage()));
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        AdLogUtil.Log().d("AdmobInterstitia", "Interstitial is onAdImpression" + getLogString());
                        adImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        AdLogUtil.Log().d("AdmobInterstitia", "Interstitial is onAdShowedFullScreenContent" + getLogString());
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                super.onAdFailedToLoad(e);
                // A failed load leaves no ad; with a null error nothing is reported to the base
                // class.
                AdmobInterstitia.this.interstitialAd = null;
                if (e != null) {
                    AdLogUtil.Log().w("AdmobInterstitia", "ad load failed, error :" + e.toString() + getLogString());
                    adFailedToLoad(new TAdErrorCode(e.getCode(), e.getMessage()));
                }
            }
        };

    }

    @Override
    protected void onInterstitialShow(Activity activity) {
        // Does nothing when no ad is loaded or no activity is given.
        if (interstitialAd != null && activity != null) {
            interstitialAd.show(activity);
        }
    }

    @Override
    protected void onInterstitialStartLoad() {
        try {
            final long startTime = System.currentTimeMillis();
            // Loading uses the application-wide context from AppContextHolder, not the context
            // given to the constructor, and starts only after initialization completes.
            ExistsCheck.checkAndInit(AppContextHolder.getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    AdLogUtil.Log().d("AdmobInterstitia", "onInitializationComplete " + (System.currentTimeMillis() - startTime));
                    // Needs a network with a non-empty ad unit id and the callback from
                    // initInterstitial; otherwise it reports failure with code 1.
                    if (mNetwork != null && !TextUtils.isEmpty(mNetwork.getCodeSeatId()) && loadCallback != null) {
                        InterstitialAd.load(AppContextHolder.getContext(), mNetwork.getCodeSeatId(),
                                PlatformUtil.buildAdRequest(), loadCallback);
                    } else {
                        adFailedToLoad(new TAdErrorCode(1, "onInterstitialStartLoad loadCallback or codeSeatId is null"));
                        AdLogUtil.Log().e("AdmobInterstitia", "onInterstitialStartLoad loadCallback or codeSeatId is null");
                    }
                }
            });
        } catch (Throwable t) {
            // Exceptions thrown while starting initialization are printed and swallowed without
            // any failure callback.
            t.printStackTrace();
        }

    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null;
    }

    @Override
    protected boolean supportTimer() {
        return false;
    }
}
