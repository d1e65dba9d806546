/*
 * Loads AdMob native ads for the BaseNative lifecycle. initNative waits for SDK initialization
 * through ExistsCheck, then, on the AdmobInitUtil handler thread, creates an AdLoader.Builder for
 * the ad unit. It attaches the per-ad listener (configureBuilder) and the event listener with
 * AdChoices placement (buildAdLoader), builds adLoader and requests mAdCount ads (loadAds). Each
 * received ad is converted, filtered and collected in mNatives, and the result is reported once
 * the loader stops loading. For the "Hotapps" seat type, a 30-second main-thread timeout reports
 * what has been collected, after which late ads and failures are discarded. Clearing adLoader, as
 * destroyAd does, makes later load results be dropped.
 */
package com.tornetra.admoblibrary.excuter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.tornetra.admoblibrary.check.ExistsCheck;
import com.tornetra.admoblibrary.util.PlatformUtil;
import com.tornetra.common.base.BaseNative;
import com.tornetra.common.bean.AdNativeInfo;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.bean.TAdNativeInfo;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.common.utils.AdUtil;
import com.tornetra.common.utils.AdmobInitUtil;

import app.video.res.AppContextHolder;

import java.util.List;

/**
 * the type Admob native.
 */
public class AdmobNative extends BaseNative {
    /**
     * Background thread from AdmobInitUtil; the constructor calls AdmobInitUtil.start() before
     * taking this thread's looper for loadHandler.
     */
    private final HandlerThread handlerThread = AdmobInitUtil.getHanderThread();
    private Handler loadHandler;
    /**
     * Created on the load thread in initNative; loadAds does nothing while it is null.
     */
    private AdLoader.Builder builder = null;
    private AdLoader adLoader;
    /**
     * Set once the Hotapps timeout fires; from then on this instance destroys further ads and
     * ignores failures.
     */
    private boolean timedOut = false;
    /**
     * AD_CHOICES_TOP_LEFT = 0;
     * AD_CHOICES_TOP_RIGHT = 1; AD_CHOICES_BOTTOM_RIGHT = 2;
     * AD_CHOICES_BOTTOM_LEFT = 3; AD_CHOICES_HIDDEN = 4
     */
    private int choicesPosition = 0;
    /**
     * Main-thread handler for the Hotapps timeout. cancelTimeout nulls it, so after the first
     * cancellation no further timeout is scheduled on this instance.
     */
    private Handler timeoutHandler;

    /**
     * Instantiates a new Admob native.
     *
     * @param context the context
     * @param network the network
     * @param ttl     the ttl
     */
    public AdmobNative(Context context, Network network, int ttl) {
        super(context, network, ttl);
        AdmobInitUtil.start();
        this.loadHandler = new Handler(handlerThread.getLooper());
        this.timeoutHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    protected boolean isNativeBanner() {
        return false;
    }

    /**
     * Empty: loading is driven from initNative instead.
     */
    @Override
    protected void onNativeAdStartLoad() {

    }

    @Override
    public void setChoicesPosition(int position) {
        this.choicesPosition = position;
    }

    @Override
    public void unregisterView(AdNativeInfo adBean) {
    }

    /**
     * Requests mAdCount ads unless setup failed or a load is already in progress, so repeated
     * calls never overlap requests.
     */
    private void loadAds() {
        if (builder == null) {
            AdLogUtil.Log().d("AdmobNative", "builder is null");
            return;
        }
        if (adLoader == null || adLoader.isLoading()) {
            return;
        }
        try {
            adLoader.loadAds(PlatformUtil.buildAdRequest(), mAdCount);
            // Only Hotapps seats get a timeout. After 30 000 ms it marks the load as timed out and
            // reports whatever ads arrived so far, or AD_FILL_FAILED if none did.
            if (isHotappsSeat() && timeoutHandler != null) {
                timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timedOut = true;
                        notifyLoadResult(TAdErrorCode.AD_FILL_FAILED);
                    }
                }, 30_000L);
            }
        } catch (Throwable tr) {
            AdLogUtil.Log().e("AdmobNative", Log.getStackTraceString(tr));
        }
    }

    /**
     * Reports the collected ads as a success even when a failure triggered the call; the error
     * code is used only when nothing passed the filter. Does nothing once destroyAd has cleared
     * adLoader.
     */
    private void notifyLoadResult(TAdErrorCode errorCode) {
        if (adLoader == null) {
            AdLogUtil.Log().d("AdmobNative", " adLoader isLoading");
            return;
        }
        if (!mNatives.isEmpty()) {
            adLoaded(mNatives);
        } else {
            adFailedToLoad(errorCode);
        }
    }

    @Override
    protected void initNative() {
        final long startTime = System.currentTimeMillis();
        ExistsCheck.checkAndInit(AppContextHolder.getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AdLogUtil.Log().d("AdmobNative", "onInitializationComplete " + (System.currentTimeMillis() - startTime));
                // Builder setup and loading run on the load handler's thread, after initialization
                // has completed.
                post(loadHandler, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mNetwork == null || TextUtils.isEmpty(mNetwork.getCodeSeatId())) {
                                adFailedToLoad(new TAdErrorCode(1, "codeSeatId is null"));
                                return;
                            }
                            // The ad unit id is trimmed of surrounding whitespace before use.
                            builder = new AdLoader.Builder(AppContextHolder.getContext(), mNetwork.getCodeSeatId().trim());
                            AdLogUtil.Log().d("AdmobNative", "start load native ad");
                            // Order matters: configureBuilder and buildAdLoader both need builder,
                            // and loadAds needs the adLoader that buildAdLoader produces.
                            configureBuilder();
                            buildAdLoader();
                            loadAds();
                        } catch (Exception tr) {
                            AdLogUtil.Log().d("AdmobNative", Log.getStackTraceString(tr));
                            // Code 1204 when the builder was never created, 9011 when the
                            // exception came after it existed.
                            adFailedToLoad(new TAdErrorCode(builder == null ? 1204 : 9011, "adMob builder is null"));
                        }
                    }
                });
            }
        });

    }

    private void buildAdLoader() {
        AdLoader.Builder adLoaderBuilder = builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                AdLogUtil.Log().w("AdmobNative", "ad load failed, error " + (e != null ? e.toString() : ""));
                // Failures arriving after destroyAd are dropped.
                if (adLoader == null) {
                    AdLogUtil.Log().d("AdmobNative", " adLoader isLoading");
                    return;
                }
                // For Hotapps, a failure while other requested ads are still loading is ignored,
                // and after the timeout every failure is ignored because the result was already
                // reported.
                if (isPartialFailureForHotappsSeat()) {
                    AdLogUtil.Log().d("AdmobNative", " adLoader load fail");
                    return;
                }
                cancelTimeout();
                // A null error becomes code 0 with an empty message; ads already collected still
                // take precedence over the error.
                notifyLoadResult(new TAdErrorCode(e != null ? e.getCode() : 0, e != null ? e.getMessage() : ""));
            }

            @Override
            public void onAdImpression() {
                AdLogUtil.Log().d("AdmobNative", "ad impression");
                adImpression();
            }

            private boolean isPartialFailureForHotappsSeat() {
                // Evaluates as (Hotapps and still loading) or timedOut, because && binds tighter
                // than ||.
                return isHotappsSeat() && adLoader.isLoading() || timedOut;
            }
        });
        NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
        // Position 4 is mapped to top-left; any other value passes through unchanged as the
        // AdChoices placement.
        NativeAdOptions adOptions = optionsBuilder.setAdChoicesPlacement(choicesPosition == 4 ? NativeAdOptions.ADCHOICES_TOP_LEFT : choicesPosition).build();

        adLoader = adLoaderBuilder.withNativeAdOptions(adOptions).build();
    }

    private void configureBuilder() {
        // Video ads start with sound on and request click-to-expand.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .setClickToExpandRequested(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // After a timeout the result has already been reported, so late ads are destroyed
                // instead of collected.
                if (timedOut) {
                    if (null != nativeAd) {
                        nativeAd.destroy();
                    }
                    return;
                }
                if (adLoader != null) {
                    AdLogUtil.Log().d("AdmobNative", "adLoader isLoading ====" + adLoader.isLoading());
                    TAdNativeInfo adBean = null;
                    try {
                        // A conversion exception is swallowed, leaving adBean null, which is still
                        // passed to filter.
                        adBean = PlatformUtil.createNativeInfo(nativeAd, mAdt, getTtl(), AdmobNative.this);
                    } catch (Exception e) {
                    }
                    // filter returns 0 for an accepted ad; a rejected ad is released, and the last
                    // ad's filter value becomes the error code if none passed.
                    int filter = filter(adBean);
                    if (filter == 0) {// 过滤通过
                        mNatives.add(adBean);
                    } else {
                        AdUtil.release(adBean);
                    }
                    // While the loader is still fetching more of the requested ads, this callback
                    // just returns; the ad that arrives after loading has finished triggers the
                    // report.
                    if (adLoader == null || adLoader.isLoading()) {
                        return;
                    }
                    // Example: with mAdCount 3, two accepted ads and one rejected, the callback
                    // that finds loading finished reports the two collected ads.
                    cancelTimeout();
                    AdLogUtil.Log().d("AdmobNative", " ad load finish ==" + mNatives.size());
                    if (mNatives.size() > 0) {
                        adLoaded(AdmobNative.this.mNatives);
                    } else {
                        adFailedToLoad(new TAdErrorCode(
                                filter, "adMob load failed filter"));
                        AdLogUtil.Log().w("AdmobNative", "ad not pass sensitive check or no icon or image filter:" + filter);
                    }
                } else {
                    // After destroyAd, a newly delivered ad is released immediately.
                    if (null != nativeAd) {
                        nativeAd.destroy();
                    }
                    AdLogUtil.Log().w("AdmobNative", "adLoader is null");
                }
            }
        }).withNativeAdOptions(adOptions);
    }

    private void cancelTimeout() {
        if (isHotappsSeat() && timeoutHandler != null) {
            // Removes every pending message on the handler, not only the timeout, and then drops
            // the handler.
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
    }

    private boolean isHotappsSeat() {
        // A null adSeatType counts as not Hotapps, since the literal is the receiver of equals.
        return "Hotapps".equals(adSeatType);
    }

    @Override
    public void registerViewForInteraction(ViewGroup adContainer, List<View> clickViews, AdNativeInfo adBean) {
        // Only records the show; no views are registered with the SDK here.
        logTrigerShow(adBean);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        // adLoader is nulled first so that later load callbacks drop their results, then the
        // Hotapps timeout is cancelled.
        adLoader = null;
        cancelTimeout();
        AdLogUtil.Log().d("AdmobNative", "destroy" + getLogString());
    }

    @Override
    protected boolean supportTimer() {
        return false;
    }
}
