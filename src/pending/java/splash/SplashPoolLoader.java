/*
 * Keeps a pool of splash ads for each placement, stored as JSON under the placement id in
 * preferences, hands the first valid cached ad to a listener and refills the pool from the
 * network. loadAd2 reads the pool through loadCachedAds, which drops entries that are null or fail
 * AdValidator and rewrites the stored list when any were dropped. A cached ad is delivered at
 * once, and a network request is made only when the pool held at most one ad. Network results pass
 * through PoolAdCallback, which downloads each ad's image and, after every download has finished,
 * appends the ads whose image arrived to the pool. The callback answers the listener only when the
 * pool had nothing to serve. removeShownAd rewrites the pool without the shown ad.
 */
package splash;

import android.text.TextUtils;
import android.util.Log;

import com.cloud.hisavana.sdk.api.config.AdValidator;
import com.cloud.hisavana.sdk.common.bean.AdImage;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.http.HttpManager;
import com.cloud.hisavana.sdk.common.http.listener.DrawableResponseListener;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.DiskAdBean;
import com.cloud.sdk.commonutil.gsonutil.GsonUtil;
import com.cloud.sdk.commonutil.util.DebugLogger;
import com.transsion.core.utils.PreferenceStore;

import e4.AdLog;
import f4.BaseRecordFragment;
import app.video.res.AppContextHolder;
import j4.PreferenceProvider;
import s3.LogStrings;
import ads.load.AdxLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SplashPoolLoader {
    /**
     * Used as the preference key for the pool that loadAd2 reads and for the network request, so
     * setPlacementId changes which pool later calls use.
     */
    private String placementId;
    /**
     * Receives cached ads directly; a network request captures the listener present when it
     * starts, held weakly inside PoolAdCallback.
     */
    private  BaseRecordFragment listener;

    public SplashPoolLoader(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Works on the placementId argument, not the field. A null or empty currentAdId returns
     * without reading or writing storage, and nothing is written when the stored string is empty
     * or holds no list. Every entry whose uuid equals currentAdId is removed; entries with a null
     * uuid are kept. Any exception is logged and leaves the stored pool unchanged.
     */
    public void removeShownAd(String placementId, String currentAdId) {
        AdLog.getInstance().d("ssp_splash", "*----> this ad is showed, remove it from splash pool, mPlacementId=" + placementId
        + " currentAdId=" + currentAdId);
        if (TextUtils.isEmpty(currentAdId)) {
            AdLog.getInstance().d("ssp_splash", "*----> currentAdId==0\uff0cno ad show\uff0creturn");
            return;
        }
        PreferenceStore cacheProvider = PreferenceProvider.getInstance();
        String listCache = cacheProvider.getString(placementId, null);

        if (!TextUtils.isEmpty(listCache)) {
            try {
                List<AdsDTO> list = new ArrayList<>();
                DiskAdBean adBean = (com.cloud.sdk.commonutil.gsonutil.GsonUtil.fromJson(listCache, DiskAdBean.class));

                if (adBean != null && adBean.getList() != null) {
                    List<AdsDTO> adItems = adBean.getList();

                    AdLog.getInstance().d("ssp_splash", "*----> ad in splash pool\uff0csize=" + adItems.size());

                    for (AdsDTO ob : adItems) {
                        AdLog.getInstance().d("ssp_splash", "*----> ad in splash pool , ob.getUuid()=" + ob.getUuid());
                        // drop the ad that was shown
                        if (!TextUtils.equals(ob.getUuid(), currentAdId)) {
                            list.add(ob);
                        }
                    }

                    AdLog.getInstance().d("ssp_splash", "*----> remove showed ad from splash pool , ad in splash pool\uff0csize=" + list.size());
                    // Passing append=false overwrites the pool with exactly the filtered list;
                    // when no uuid matched, the same entries are written back.
                    saveCachedAds(placementId, list, false);
                }
            } catch (Throwable throwable) {
                AdLog.getInstance().e("ssp_splash", Log.getStackTraceString(throwable));
            }
        }
    }

    /**
     * The pool size decides the path. With 3 valid ads, the first is delivered and the method
     * returns without a network call. With 1 ad, it is delivered and a request still goes out,
     * with fallbackToNetwork false, so its results only refill the pool. With none, the request's
     * result or error is what reaches the listener.
     */
    public void loadAd2(String requestId, int requestType, String triggerId, String gameName, String gameScene, Map<String, Object> extInfo) {
        List<AdsDTO> items = loadCachedAds(placementId);

        boolean isCached = false;
        if (items != null && !items.isEmpty()) {
            isCached = true;
        }
        if (isCached) {
            DebugLogger.log(String.format(AppContextHolder.getContext().getString(LogStrings.ssp_log_msg14), items.size()), DebugLogger.DEFAULT_CHANNEL);

            // Entries come from loadCachedAds, which keeps only non-null items, and only the first
            // one is served; the rest stay in the pool.
            AdsDTO adItem = items.get(0);
            AdxImpBean bean = adItem == null ? null : adItem.getImpBeanRequest();
            // Copies this call's request, trigger, game and extra values onto the cached ad's
            // impression bean and leaves its other stored fields as they were.
            if (bean != null) {
                bean.requestId = requestId;
                bean.triggerId = triggerId;
                bean.gameName = gameName;
                bean.gameScene = gameScene;
                bean.extInfo = extInfo;
            }

            List<AdsDTO> adsDTOList = new ArrayList<>();
            adsDTOList.add(adItem);
            AdLog.getInstance().d("ssp_splash", "*----> loadAd() - from splash cache success, mPlacementId = " + placementId +
                    " getSplashItem --> adItem=" + adItem);
            DebugLogger.log(String.format(AppContextHolder.getContext().getString(LogStrings.ssp_log_msg11), isCached), DebugLogger.DEFAULT_CHANNEL);
            if (listener != null) {
                listener.onAdsLoaded(adsDTOList);
            }

            // Returns only when the pool holds enough ads to serve another request after this one;
            // with exactly one cached ad, execution falls through to refill the pool.
            if (items.size() > 1) {
                return;
            }
        }

        // A fresh bean describes the network request, stamped with the current time and the field
        // placementId.
        AdxImpBean bean = new AdxImpBean();
        bean.requestId = requestId;
        bean.adt = 4;
        bean.requestTs = System.currentTimeMillis();
        bean.pmid = placementId;
        bean.requestType = requestType;
        bean.triggerId = triggerId;
        bean.gameName = gameName;
        bean.gameScene = gameScene;
        bean.extInfo = extInfo;
        // The flag is true only when loadCachedAds returned null or an empty list, meaning the
        // listener got nothing from the cache in this call.
        AdRequester.request(new AdRequester.PoolAdCallback(bean, listener, items == null || items.size() == 0), bean);

    }

    /**
     * Returns null when nothing is stored, the stored list is missing or empty, parsing throws, or
     * rewriting a filtered list fails. For example, 4 stored ads with 1 expired give a list of 3,
     * which is saved over the pool and returned. If all 4 are invalid, an empty list is saved and
     * returned, which loadAd2 treats as no cache.
     */
    private List<AdsDTO> loadCachedAds(String key) {
        PreferenceStore cacheProvider = PreferenceProvider.getInstance();
        String listCache = cacheProvider.getString(key, null);
        if (!TextUtils.isEmpty(listCache)) {
            try {
                List<AdsDTO> list = new ArrayList<>();
                DiskAdBean adBean = (GsonUtil.fromJson(listCache, DiskAdBean.class));
                if (adBean != null && adBean.getList() != null && adBean.getList().size() != 0) {
                    List<AdsDTO> items = adBean.getList();
                    for (AdsDTO item : items) {
                        // Null entries are skipped, so they also make the sizes differ and trigger
                        // a rewrite.
                        if (item != null && isAdValid(item)) {
                            AdLog.getInstance().d("ssp_splash", "*----> AdxSplash - getSplashItem() - ad in splash pool, getUuid=" + item.getUuid());
                            list.add(item);
                        }
                    }
                    // Equal sizes mean nothing was dropped, so the stored JSON is left untouched.
                    if (list.size() == items.size()) {
                        AdLog.getInstance().d("ssp_splash", "No expiration\uff0cdirectly returns the first data");
                        return list;
                    } else {
                        // A false result means storing threw; the code then falls through to
                        // return null rather than the filtered list.
                        boolean isSuccess = saveCachedAds(key, list, false);
                        if (isSuccess) {

                            AdLog.getInstance().d("ssp_splash", "getSplashItem()\uff0cSave the checked data\uff0cremove the expired data\uff0coverwrite and save");
                            return list;
                        }
                    }
                } else {
                    return null;
                }

            } catch (Throwable throwable) {
                AdLog.getInstance().e("getSplashItem(),Parsing exception mag=" + Log.getStackTraceString(throwable));
            }
        }
        return null;
    }

    /**
     * Returns false only when building, serialising or storing the bean throws. A null list is
     * logged and reported as true without writing anything. With append=true, the new ads go after
     * the stored ones, so 2 stored plus 3 new writes 5. Without append, or when no earlier list
     * can be read, the given list replaces the pool.
     */
    private static boolean saveCachedAds(String key, List<AdsDTO> list, boolean append) {

        if (list != null) {
            try {
                DiskAdBean adBean = new DiskAdBean();

                // when appending, the stored list for this key is merged with the new one
                if (append) {
                    PreferenceStore cacheProvider = PreferenceProvider.getInstance();
                    String imageCacheList = cacheProvider.getString(key, null);
                    if (!TextUtils.isEmpty(imageCacheList)) {
                        try {
                            DiskAdBean cacheAdBean = (GsonUtil.fromJson(imageCacheList, DiskAdBean.class));
                            List<AdsDTO> cacheList = null;
                            if (cacheAdBean != null) {
                                cacheList = cacheAdBean.getList();
                            }
                            if (cacheList != null) {
                                AdLog.getInstance().d("ssp_splash", "*----> cacheSplashList - data cache before - ad in splash pool list=" + cacheList.size());
                                // New entries are added after the stored ones without being
                                // compared to them, so the same ad can end up stored twice.
                                cacheList.addAll(list);
                                adBean.setList(cacheList);
                            } else {
                                adBean.setList(list);
                            }
                        } catch (Throwable throwable) {
                            AdLog.getInstance().e("ssp_splash", "cacheSplashList --> getSplashItem --> Parsing exception msg=" + Log.getStackTraceString(throwable));
                            // Unreadable stored JSON is discarded and only the new list is
                            // written.
                            adBean.setList(list);
                        }
                    } else {
                        adBean.setList(list);
                    }

                } else {
                    adBean.setList(list);
                }

                // getList() is non-null here because every branch above sets a non-null list.
                DebugLogger.log(String.format(AppContextHolder.getContext().getString(LogStrings.ssp_log_msg12), adBean.getList().size()), DebugLogger.DEFAULT_CHANNEL);
                AdLog.getInstance().d("ssp_splash", "*----> ad in splash pool list=" + adBean.getList().size());

                String jsonStr = GsonUtil.toJson(adBean);
                PreferenceProvider.getInstance().putString(key, jsonStr);

            } catch (Throwable throwable) {
                throwable.printStackTrace();
                AdLog.getInstance().e("ssp_splash", "cacheSplashList - data cache fail --> msg=" + Log.getStackTraceString(throwable));
                return false;
            }
        } else {
            AdLog.getInstance().d("ssp_splash", "cacheSplashList - The data to be cached is empty");
        }
        return true;
    }

    /**
     * Affects only cached deliveries and later requests; a PoolAdCallback already created keeps
     * its own weak reference to the earlier listener.
     */
    public void clearListener() {
        this.listener = null;
    }
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setListener(BaseRecordFragment listener) {
        this.listener = listener;
    }

    private boolean isAdValid(AdsDTO ob) {
        return AdValidator.isValid(ob);
    }

    /**
     * Holds one static AdxLoader that each request replaces, so only the latest loader stays
     * referenced here.
     */
    public static class AdRequester {
        private static AdxLoader requester;

        /**
         * Bridges the network loader back to the pool: it downloads images, stores the ads that
         * succeeded, and reports to the listener when the request is acting for an empty pool.
         */
        private static class PoolAdCallback extends BaseRecordFragment {

            /**
             * True when the pool had nothing to serve; when false, results only refill the pool
             * and the listener is never called from here.
             */
            private final boolean fallbackToNetwork;
            /**
             * A weak reference, so this callback does not keep the listener alive after its owner
             * lets it go.
             */
            final WeakReference<BaseRecordFragment> listenerRef;
            AtomicInteger pendingCount;
            AtomicInteger loadedImageCount;
            AdxImpBean requestBean;
            long startTime = System.currentTimeMillis();

            PoolAdCallback(AdxImpBean bean, BaseRecordFragment l, boolean fallbackToNetwork) {
                this.requestBean = bean;
                this.listenerRef = new WeakReference<>(l);
                this.fallbackToNetwork = fallbackToNetwork;

            }

            /**
             * When fallbackToNetwork is false, the error is only logged. Otherwise it is forwarded
             * through the listener's onAdsResult with a null list and the original request bean.
             */
            @Override
            public void onError(TaErrorCode error) {
                String msg = error != null ? error.getErrorMessage() :"";
                AdLog.getInstance().d("ssp_splash", "TranSplash onError adError=" + msg);
                BaseRecordFragment listener = listenerRef.get();
                if (listener != null && fallbackToNetwork) {
                    listener.onAdsResult(null, error, requestBean);

                    AdLog.getInstance().w("ssp_splash", "*----> load ad from splash pool error, load from network error, end load splash");
                }
            }

            /**
             * A null or empty list does nothing at all, so even with fallbackToNetwork the
             * listener gets no callback in that case.
             */
            @Override
            public void onAdsLoaded(List<AdsDTO> adList) {
                if (adList != null && adList.size() > 0) {

                    // Counts one pending download per ad. Each download, whether it fails or
                    // succeeds, and each null entry decrements the count once in checkAllLoaded.
                    pendingCount = new AtomicInteger(adList.size());
                    loadedImageCount = new AtomicInteger();
                    AdLog.getInstance().d("ssp_splash", "*----> request splash ad from network success\uff0cadBeans.size()=" + adList.size());

                    for (AdsDTO adItem : adList) {

                        if (adItem == null) {
                            AdLog.getInstance().d("ssp_splash", "adItem is null,skip it");
                            // A null entry has no download, so it counts off its slot at once;
                            // without this, pendingCount could never reach zero.
                            checkAllLoaded(adList);
                            continue;
                        }

                        HttpManager.downloadImage(adItem.getAdImgUrl(), adItem, 2, new DrawableResponseListener() {

                            @Override
                            public void onRequestError(TaErrorCode error) {
                                AdLog.getInstance().d("ssp_splash",
                                        "ad data cache success\uff0cbut ad material cache fail\uff0cadItem.id=" + adItem.getId());
                                checkAllLoaded(adList);
                            }

                            @Override
                            public void onRequestSuccess(int type, AdImage image) {
                                // loadedImageCount is set before any download starts, so the image
                                // flag and counter are always updated before the pending count is
                                // checked.
                                if (loadedImageCount != null) {
                                    adItem.setImageIsDownload(true);
                                    loadedImageCount.incrementAndGet();

                                    checkAllLoaded(adList);
                                }
                            }
                        });
                    }
                }
            }

            /**
             * Synchronized so that download callbacks on different threads each decrement once and
             * only the last one, the one reaching zero, acts. Example: 3 ads, one null, one failed
             * image and one success step the count 3, 2, 1, 0 with loadedImageCount 1. The one ad
             * is appended to the pool, and with fallbackToNetwork the listener gets onAdsLoaded
             * with that ad.
             */
            private synchronized void checkAllLoaded(List<AdsDTO> adList) {
                int count = pendingCount == null ? 0 : pendingCount.decrementAndGet();

                if(adList == null) {
                    return;
                }
                if (count == 0) {
                    if (loadedImageCount != null && loadedImageCount.get() > 0) {
                        AdLog.getInstance().d("ssp_splash", "doAdResponse() - At least one succeeded imageList=" + loadedImageCount.get());
                        List<AdsDTO> result = new ArrayList<>();
                        for (AdsDTO item : adList) {
                            if(item!= null && item.getImageIsDownload()) {
                                result.add(item);
                            }
                        }
                        // The pool key is the request's pmid, or an empty string if there is no
                        // request bean.
                        boolean isSuccess = saveCachedAds(requestBean == null ? "" : requestBean.pmid, result, true);
                        BaseRecordFragment baseRecordFragment = listenerRef == null ? null : listenerRef.get();
                        if (isSuccess && baseRecordFragment != null && this.fallbackToNetwork) {
                            AdLog.getInstance().w("ssp_splash",
                                    "*----> doAdResponse() - The ad data cache succeeded\uff0cload from splash pool fail \uff0cload from network success\uff0cend load splash");
                            baseRecordFragment.onAdsLoaded(result);

                        }
                        // With fallbackToNetwork, a failed save turns into error 101 for the
                        // listener even though images were downloaded.
                        if (baseRecordFragment != null && !isSuccess && this.fallbackToNetwork) {
                            AdLog.getInstance().d("ssp_splash",
                                    "*----> doAdResponse() - The ad data cache failed\uff0cload from splash pool fail \uff0cload from network fail\uff0cend load splash");

                            baseRecordFragment.onError(new TaErrorCode(101, "cacheSplash is false"));
                        }
                    } else {
                        // No image arrived, so nothing is stored; only a request acting for an
                        // empty pool reports error 101.
                        BaseRecordFragment listener = listenerRef.get();
                        if (listener != null && this.fallbackToNetwork) {
                            AdLog.getInstance().d("ssp_splash",
                                    "doAdResponse() - The ad material cache failed\uff0cload from splash pool fail \uff0cload from network fail\uff0cend load splash");
                            listener.onError(new TaErrorCode(101, ""));

                        } else {
                            AdLog.getInstance().d("ssp_splash",
                                    "doAdResponse() - The ad data cache success\uff0cThe ad material cache failed\uff0cload from splash pool success\uff0cend load splash");
                        }
                    }
                }
            }

            /**
             * Any result delivered this way, whatever its list, is handled as an error.
             */
            @Override
            public void onAdsResult(List<AdsDTO> dto, TaErrorCode error, AdxImpBean bean) {
                onError(error);
            }

        }

        /**
         * A null bean returns false without loading. Otherwise the loader uses the bean's pmid,
         * and the result of loadAd is returned, which loadAd2 ignores.
         */
        public static boolean request(PoolAdCallback callback, AdxImpBean bean) {
            if (bean == null) {
                return false;
            }
            requester = new AdxLoader(bean.pmid, 4);
            requester.setListener(callback);
            return requester.loadAd(bean.requestId, bean.requestType, bean.triggerId, bean.gameName, bean.gameScene, bean.extInfo);
        }
    }

}
