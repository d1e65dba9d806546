/*
 * Wraps an AdMob AdView as a banner for the BaseBanner lifecycle. getBanner builds one AdView for
 * the configured ad unit and size on first use. onBannerLoad waits for SDK initialization through
 * ExistsCheck and then requests an ad into that view. onBannerDestroy tears the view down. The
 * adView field is the shared state, so getBanner must run before initialization completes, or the
 * load is skipped with an error log. AdMob listener events are forwarded to the base class
 * callbacks adLoaded, adFailedToLoad, adClicked, adImpression and adClosed.
 */
package com.tornetra.admoblibrary.excuter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.tornetra.admoblibrary.check.ExistsCheck;
import com.tornetra.admoblibrary.util.PlatformUtil;
import com.tornetra.common.base.BaseBanner;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;

/**
 * the type Admob banner.
 */
public class AdmobBanner extends BaseBanner {

    /**
     * Single AdView reused across getBanner calls; it is null until first created and again after
     * onBannerDestroy.
     */
    private AdView adView;
    /**
     * Size code chosen by the caller: 0 gives an adaptive width, 1 or 3 a large banner, 2 a medium
     * rectangle, and any other value the standard banner.
     */
    private int bannerSize;

    /**
     * Instantiates a new Admob banner.
     *
     * @param context  the context
     * @param network  the network
     * @param bannerSize the banner size
     */
    public AdmobBanner(final Context context, Network network, int bannerSize) {
        super(context, network);
        this.bannerSize = bannerSize;
        AdLogUtil.Log().d("AdmobBanner", "bannerSize:=" + bannerSize + getLogString());
    }

    /**
     * Builds the AdView only on the first call and returns the cached instance afterwards. When
     * the context reference is gone, it returns whatever view already exists, which may be null.
     */
    protected AdView createAdView() {
        if (mContext == null || mContext.get() == null) {
            return adView;
        }
        Context context = mContext.get();
        if (this.adView == null && context != null && mNetwork != null) {
            // The view is built on the application context, while calculateAdSize still reads the
            // original context to measure an Activity's display.
            this.adView = new AdView(context.getApplicationContext());
            adView.setAdUnitId(mNetwork.getCodeSeatId());
            switch (bannerSize) {
                case 0:
                    adView.setAdSize(calculateAdSize());
                    break;
                case 1:
                case 3:
                    adView.setAdSize(AdSize.LARGE_BANNER);
                    break;
                case 2:
                    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    break;
                default:
                    adView.setAdSize(AdSize.BANNER);
                    break;
            }
            // Each SDK event is forwarded to the matching base class callback; load failures are
            // wrapped into a TAdErrorCode carrying the SDK's code and message.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    AdLogUtil.Log().d("AdmobBanner", "onAdClicked");
                    super.onAdClicked();
                    adClicked();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError e) {
                    AdLogUtil.Log().w("AdmobBanner", "banner onAdFailedToLoad:" + e.toString() + getLogString());
                    adFailedToLoad(new TAdErrorCode(e.getCode(), e.getMessage()));
                }

                @Override
                public void onAdImpression() {
                    AdLogUtil.Log().d("AdmobBanner", "onAdImpression");
                    super.onAdImpression();
                    adImpression();
                }

                @Override
                public void onAdLoaded() {
                    AdLogUtil.Log().d("AdmobBanner", "banner onAdLoaded" + getLogString());
                    adLoaded();
                }

                @Override
                public void onAdClosed() {
                    adClosed();
                }
            });
        }
        return adView;
    }

    @Override
    protected void onBannerDestroy() {
        if (this.adView != null) {
            // The listener is cleared before destroy so that no late SDK event reaches this banner
            // after teardown; nulling the field lets a later getBanner build a fresh view.
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        AdLogUtil.Log().d("AdmobBanner", "banner destroy" + getLogString());
    }

    @Override
    protected void onBannerLoad() {
        if (mContext == null || mContext.get() == null) {
            return;
        }
        Context context = mContext.get();
        if (context != null) {
            // Used only to log how long SDK initialization took.
            final long startTime = System.currentTimeMillis();
            ExistsCheck.checkAndInit(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    AdLogUtil.Log().d("AdmobBanner", "onInitializationComplete " + (System.currentTimeMillis() - startTime));
                    // Any exception from building the request or loading is printed and swallowed,
                    // so no failure callback reaches the base class in that case.
                    try {
                        // The view comes from getBanner; if the host has not asked for it yet,
                        // nothing is requested and no failure callback is sent.
                        if (adView != null) {
                            adView.loadAd(PlatformUtil.buildAdRequest());
                        } else {
                            AdLogUtil.Log().e("AdmobBanner", "onBannerLoad adView is null");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void showBanner() {
        if (adView != null) {
            // Does nothing if the view was never created.
            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View getBanner() {
        return createAdView();
    }

    @Override
    protected boolean supportTimer() {
        return false;
    }

    /**
     * Computes an anchored adaptive size from the screen width in dp. It falls back to the
     * standard banner when the context is not an Activity, the display is unavailable, the metrics
     * are non-positive, or the SDK returns null.
     */
    private AdSize calculateAdSize() {
        AdSize adSize = AdSize.BANNER;
        if (mContext == null || mContext.get() == null) {
            return adSize;
        }
        Context context = mContext.get();
        if (context != null && context instanceof Activity) {
            int adWidth;
            WindowManager windowManager = ((Activity) context).getWindowManager();
            Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
            if (display == null) {
                return adSize;
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            float widthPixels = displayMetrics.widthPixels;
            float density = displayMetrics.density;
            if (widthPixels <= 0 || density <= 0) {
                return adSize;
            }
            // Width in dp is pixels divided by density, truncated; for example, 1080 px at density
            // 2.75 gives 392 dp.
            adWidth = (int) (widthPixels / density);
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        }
        return adSize != null ? adSize : AdSize.BANNER;
    }
}
