/*
 * Converts a loaded ads-SDK NativeAd or NativeBannerAd into the app's TAdNativeInfo model, and
 * passes test-mode and debug settings through to the SDK's AdSettings. getTAdNativeInfo copies
 * text fields and icon and cover sizes into an AdNativeInfo. It also attaches a NativeAdWrapper
 * whose destroy, expiry and validity answers come from the live SDK object.
 * findFbMediaViewAndIconView walks a view tree to collect MediaView instances.
 */
package com.tornetra.fblibrary.excuter.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.cloud.sdk.commonutil.util.Preconditions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.tornetra.common.base.BaseNative;
import com.tornetra.common.bean.AdNativeInfo;
import com.tornetra.common.bean.NativeAdWrapper;
import com.tornetra.common.bean.TAdNativeInfo;
import com.tornetra.common.utils.AdLogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PltatformUtil {
    public static Handler handler;

    /**
     * Returns null for a null ad, for an ad that is neither NativeAd nor NativeBannerAd, or if any
     * SDK call throws. The two branches fill the same fields and differ only in price, cover image
     * and image validity; adType and ttl are stored unchanged.
     */
    public static TAdNativeInfo getTAdNativeInfo(Ad ad, int adType, int ttl, BaseNative baseNative) {
        AdNativeInfo nativeInfo = null;
        if (ad == null) {
            return nativeInfo;
        }
        try {
            // Shared by both branches: a NativeAd adds at most one cover entry, while a banner
            // leaves the list empty.
            List<TAdNativeInfo.Image> imageList = new ArrayList<>();
            if (ad instanceof NativeAd) {
                nativeInfo = new AdNativeInfo();
                NativeAd nativeAd = (NativeAd) ad;
                nativeInfo.setAdId(nativeAd.getId());
                // The advertiser name becomes the title, and the ad's body text becomes the
                // description.
                nativeInfo.setTitle(nativeAd.getAdvertiserName());
                nativeInfo.setDescription(nativeAd.getAdBodyText());
                nativeInfo.setSocialContext(nativeAd.getAdSocialContext());
                nativeInfo.setSponsoredTranslation(nativeAd.getSponsoredTranslation());
                nativeInfo.setAdCallToAction(nativeAd.getAdCallToAction());
                // Price is set only in this NativeAd branch; the banner branch never sets it.
                if (baseNative != null && baseNative.getNetwork() != null) {
                    nativeInfo.setEcpmPrice(baseNative.getNetwork().getPrice());
                }
                TAdNativeInfo.Image icon = null;
                // Only width and height are copied. The icon stays null when the SDK gives none,
                // which isIconValid below reports as false.
                if (nativeAd.getAdIcon() != null) {
                    AdNativeInfo.Image img = new AdNativeInfo.Image();
                    img.setWidth(nativeAd.getAdIcon().getWidth());
                    img.setHeight(nativeAd.getAdIcon().getHeight());
                    icon = img;
                }
                nativeInfo.setIcon(icon);
                if (nativeAd.getAdCoverImage() != null) {
                    AdNativeInfo.Image img = new AdNativeInfo.Image();
                    img.setWidth(nativeAd.getAdCoverImage().getWidth());
                    img.setHeight(nativeAd.getAdCoverImage().getHeight());
                    imageList.add(img);
                }
                nativeInfo.setImageList(imageList);
                // The wrapper keeps the SDK ad and baseNative so later calls reach the live
                // object. destroy releases the SDK ad, and isExpired asks the SDK whether the ad
                // was invalidated instead of looking at ttl.
                nativeInfo.setNativeAdWrapper(new NativeAdWrapper<NativeAd>(nativeAd, baseNative) {
                    @Override
                    public Bundle getTrackBundle() {
                        // With no impl there is no bundle, so callers get null instead of an
                        // exception.
                        if (getAdImpl() != null) {
                            return getAdImpl().mBundle;
                        }
                        return null;
                    }

                    @Override
                    public void destroy() {
                        getNativeAd().destroy();
                    }

                    @Override
                    public boolean isExpired() {
                        return nativeAd.isAdInvalidated();
                    }

                    @Override
                    public boolean isIconValid() {
                        return getNativeAd().getAdIcon() != null;
                    }

                    @Override
                    public boolean isImageValid() {
                        return getNativeAd().getAdCoverImage() != null;
                    }

                    @Override
                    public boolean isMaterielValid() {
                        // Reports valid material even when there is no icon and no cover.
                        return true;
                    }
                });
                nativeInfo.setAdt(adType);
                nativeInfo.setTtl(ttl);
                if (baseNative != null) {
                    nativeInfo.setAdSource(baseNative.getAdSource());
                }
            } else if (ad instanceof NativeBannerAd) {
                nativeInfo = new AdNativeInfo();
                NativeBannerAd nativeBannerAd = (NativeBannerAd) ad;
                nativeInfo.setAdId(nativeBannerAd.getId());
                nativeInfo.setTitle(nativeBannerAd.getAdvertiserName());
                nativeInfo.setDescription(nativeBannerAd.getAdBodyText());
                nativeInfo.setSocialContext(nativeBannerAd.getAdSocialContext());
                nativeInfo.setSponsoredTranslation(nativeBannerAd.getSponsoredTranslation());
                nativeInfo.setAdCallToAction(nativeBannerAd.getAdCallToAction());
                TAdNativeInfo.Image icon = null;
                if (nativeBannerAd.getAdIcon() != null) {
                    AdNativeInfo.Image img = new AdNativeInfo.Image();
                    img.setWidth(nativeBannerAd.getAdIcon().getWidth());
                    img.setHeight(nativeBannerAd.getAdIcon().getHeight());
                    icon = img;
                }
                nativeInfo.setIcon(icon);
                nativeInfo.setImageList(imageList);
                nativeInfo.setNativeAdWrapper(new NativeAdWrapper<NativeBannerAd>(nativeBannerAd, baseNative) {
                    @Override
                    public Bundle getTrackBundle() {
                        if (getAdImpl() != null) {
                            return getAdImpl().mBundle;
                        }
                        return null;
                    }

                    @Override
                    public void destroy() {
                        getNativeAd().destroy();
                    }

                    @Override
                    public boolean isExpired() {
                        return nativeBannerAd.isAdInvalidated();
                    }

                    @Override
                    public boolean isIconValid() {
                        return getNativeAd().getAdIcon() != null;
                    }

                    @Override
                    public boolean isImageValid() {
                        // Banners carry no cover image, so the image is never valid and imageList
                        // above stays empty.
                        return false;
                    }

                    @Override
                    public boolean isMaterielValid() {
                        return true;
                    }

                });
                nativeInfo.setAdt(adType);
                nativeInfo.setTtl(ttl);
                if (baseNative != null) {
                    nativeInfo.setAdSource(baseNative.getAdSource());
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and the result becomes null, so a half-filled object is never
            // returned.
            AdLogUtil.Log().w("PlatformUtil", Log.getStackTraceString(e));
            nativeInfo = null;
        }
        return nativeInfo;
    }

    public static void setDebugBuild(boolean debug) {
        // Hands the flag straight to the SDK's global AdSettings.
        AdSettings.setDebugBuild(debug);
    }

    public static void addTestDevice(Context context) {
        // Acts only when the device is not already in test mode. The hash is read from private
        // preferences (mode 0) and skipped if it is absent or empty.
        if (!AdSettings.isTestMode(context)) {
            String deviceId = context.getSharedPreferences("FBAdPrefs", 0).getString("deviceIdHash", null);
            if (!TextUtils.isEmpty(deviceId)) {
                AdSettings.addTestDevice(deviceId);
            }
        }
    }


    public static void addTestDevices(Collection<String> deviceIdList) {
        AdSettings.addTestDevices(deviceIdList);
    }

    public static void clearTestDevices() {
        AdSettings.clearTestDevices();
    }

    public static boolean isTestMode(Context context) {
        return AdSettings.isTestMode(context);
    }

    /**
     * 寻找媒体视图和icon视图
     *
     * @param parent     parent
     * @param resultList 结果视图
     */
    @SuppressLint("RestrictedApi")
    public static void findFbMediaViewAndIconView(ViewGroup parent, List<View> resultList) {
        // Searches depth-first in child order. A MediaView is added and not descended into, any
        // other ViewGroup is searched recursively, and plain views are ignored. Icon views built
        // by NativeAdViewHolder are MediaViews too, so they land in resultList as well. parent
        // must not be null, and resultList is appended to, not cleared.
        Preconditions.checkNotNull(resultList);
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof MediaView) {
                resultList.add(child);
            } else {
                if (child instanceof ViewGroup) {
                    findFbMediaViewAndIconView((ViewGroup) child, resultList);
                }
            }
        }
    }

}
