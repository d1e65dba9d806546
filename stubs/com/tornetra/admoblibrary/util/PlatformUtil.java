// Stand-in for the Tornetra mediation SDK's AdMob channel helpers (vendor module, not in the tree, not served):
// builds the ad requests and turns a loaded AdMob native ad into the mediation's AdNativeInfo.
package com.tornetra.admoblibrary.util;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.tornetra.common.base.BaseNative;
import com.tornetra.common.bean.AdNativeInfo;
import com.tornetra.common.bean.NativeAdWrapper;
import com.tornetra.common.bean.TAdNativeInfo;

import java.util.ArrayList;
import java.util.List;

public class PlatformUtil {
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static AdRequest getAdRequest() {
        return buildAdRequest();
    }

    public static TAdNativeInfo createNativeInfo(final NativeAd nativeAd, int adt, final int ttl, BaseNative adImpl) {
        if (nativeAd == null) {
            return null;
        }
        AdNativeInfo info = new AdNativeInfo();
        info.setTitle(nativeAd.getHeadline());
        info.setDescription(nativeAd.getBody());
        info.setAdCallToAction(nativeAd.getCallToAction());
        info.setIcon(toImage(nativeAd.getIcon()));
        List<TAdNativeInfo.Image> images = new ArrayList<>();
        if (nativeAd.getImages() != null) {
            for (NativeAd.Image image : nativeAd.getImages()) {
                TAdNativeInfo.Image converted = toImage(image);
                if (converted != null) {
                    images.add(converted);
                }
            }
        }
        info.setImageList(images);
        info.setAdt(adt);
        info.setTtl(ttl);
        final long loadedAt = System.currentTimeMillis();
        final boolean hasIcon = info.getIcon() != null;
        final boolean hasImage = !images.isEmpty();
        info.setNativeAdWrapper(new NativeAdWrapper<NativeAd>(nativeAd, adImpl) {
            @Override
            public Bundle getTrackBundle() {
                return new Bundle();
            }

            @Override
            public void destroy() {
                nativeAd.destroy();
            }

            @Override
            public boolean isExpired() {
                return ttl > 0 && System.currentTimeMillis() - loadedAt > ttl * 1000L;
            }

            @Override
            public boolean isIconValid() {
                return hasIcon;
            }

            @Override
            public boolean isImageValid() {
                return hasImage;
            }

            @Override
            public boolean isMaterielValid() {
                return hasIcon || hasImage;
            }
        });
        return info;
    }

    private static TAdNativeInfo.Image toImage(NativeAd.Image image) {
        if (image == null || image.getUri() == null) {
            return null;
        }
        TAdNativeInfo.Image converted = new TAdNativeInfo.Image();
        converted.setUrl(image.getUri().toString());
        return converted;
    }
}
