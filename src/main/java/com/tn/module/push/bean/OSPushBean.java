/*
 * Wraps one push payload's data map and works out, from its message bean, which images a
 * notification should show and whether they must be downloaded. It also caches the parsed image
 * lists and the downloaded bitmaps for each instance. getImageLst picks between the OS image list
 * and the regular image fields, and isNoNeedDownload, hasImage and getCachedBitmap(int) all build
 * on it. addCacheBitmap, getCachedBitmap and recycleBitmapCache manage a bitmap map keyed by image
 * URL. osInfoBean must be set before most getters run, because only hasImage checks it for null.
 */
package com.tn.module.push.bean;

import logging.Logger2;

import app.push.util.PushDeviceInfo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/**
 * 描述: 统一push bean
 */
@SuppressWarnings("unused")
@Keep
public class OSPushBean extends BasePushBean {
    public int notifyId = 0;
    public NotificationBean notificationBean = null;
    public MessageBean osInfoBean;

    /**
     * Lazily parsed image URL arrays: once one is non-null it is reused, so later changes to
     * osInfoBean's image fields are not picked up.
     */
    private volatile String[] imageLst;
    private volatile String[] osImageArray;
    private volatile Map<String, Bitmap> mCachedBitmapMap;

    public OSPushBean(Map<String, String> map) {
        setPushMap(map);
    }

    public String getOsStyle() {
        return osInfoBean.getOs_style();
    }

    public String getStyle() {
        return osInfoBean.getStyle();
    }

    public boolean isNoMatch() {
        return "-1".equals(osInfoBean.getStyle());
    }

    /**
     * An OS-style payload on a known-brand device always reports that a download is needed, even
     * when its OS image list is empty; otherwise the listed style codes or an empty image list
     * skip the download.
     */
    public boolean isNoNeedDownload() {
        // 启用了os模式，且当前设备是transsion品牌，需要下载
        if (isOsStyle() && PushDeviceInfo.INSTANCE.isKnownBrand()) {
            return false;
        }

        if (isNoNeedDownloads()) {
            return true;
        }

        String[] im = getImageLst();
        return im == null || im.length == 0;
    }

    @SuppressWarnings("SameParameterValue")
    public Bitmap getCachedBitmap(int i) {
        try {
            String[] images = getImageLst();
            // An index past the end gives null; a negative index throws inside the try and is
            // caught below, which also gives null.
            if (images == null || images.length <= i) return null;
            String url = images[i];
            return getCachedBitmap(url);
        } catch (Exception e) {
            Logger2.error("getCachedBitmap error:", String.valueOf(e));
            return null;
        }
    }

    public Bitmap getCachedBitmap(String url) {
        if (TextUtils.isEmpty(url) || mCachedBitmapMap == null) return null;
        return mCachedBitmapMap.get(url);
    }

    public void addCacheBitmap(String url, Bitmap bitmap) {
        if (TextUtils.isEmpty(url) || bitmap == null) return;
        if (mCachedBitmapMap == null) {
            // Created on the first add. Hashtable rejects null keys and values, which the check
            // above keeps out.
            mCachedBitmapMap = new Hashtable<>();
        }
        mCachedBitmapMap.put(url, bitmap);
    }

    public boolean isOsStyle() {
        try {
            // A null or non-numeric os_style throws and yields false; for example "2" gives true,
            // while "0" or "-1" gives false.
            int style = Integer.parseInt(getOsStyle());
            return style > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isNoNeedDownloads() {
        return "0".equals(getStyle()) || "21".equals(getStyle()) || "32".equals(getStyle());
    }

    public String[] getImageLst() {
        // 启用了os模式，且当前设备是transsion品牌，使用os image list
        if (isOsStyle() && PushDeviceInfo.INSTANCE.isKnownBrand()) {
            return getOsImageArray();
        }

        if (imageLst != null) {
            return imageLst;
        }

        // image_list 字段
        String image_list = osInfoBean.getImage_list();
        if (!TextUtils.isEmpty(image_list)) {
            // Splits on commas without trimming: "a.jpg,b.jpg" gives two URLs, while "a.jpg,
            // b.jpg" keeps the leading space in the second one.
            imageLst = image_list.split(",");
        }
        if (imageLst != null) {
            return imageLst;
        }

        // image 字段
        String image = osInfoBean.getImage();
        if (!TextUtils.isEmpty(image)) {
            imageLst = new String[]{image};
        }

        // Still null when both image_list and image are empty, so callers must handle a null
        // result.
        return imageLst;
    }

    public String[] getOsImageArray() {
        if (osImageArray != null) {
            return osImageArray;
        }

        String image_list = osInfoBean.getOs_image_list();
        if (!TextUtils.isEmpty(image_list)) {
            osImageArray = image_list.split(",");
        }
        return osImageArray;
    }

    public boolean hasImage() {
        if (osInfoBean == null) {
            return false;
        }
        String[] im = getImageLst();
        return im != null && im.length != 0;
    }

    public void recycleBitmapCache() {
        if (mCachedBitmapMap == null || mCachedBitmapMap.isEmpty()) return;

        try {
            Collection<Bitmap> bitmaps = mCachedBitmapMap.values();
            for (Bitmap bitmap : bitmaps) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            // Setting the map to null lets a later addCacheBitmap start a fresh map; if recycling
            // throws, the map is left in place.
            mCachedBitmapMap.clear();
            mCachedBitmapMap = null;
        } catch (Exception e) {
            Logger2.error(String.valueOf(e));
        }
    }
}
