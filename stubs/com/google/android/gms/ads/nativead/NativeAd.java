/* Stand-in for Google Mobile Ads (AdMob 20 API): an ad service that is not rebuilt; no ad ever fills. */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.List;

/** No instance is ever handed out (the loader never fills); the getters are what an ad would carry. */
public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
