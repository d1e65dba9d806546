/*
 * Builds an ad request for one placement and turns the server's reply into a filtered ad list that
 * it hands to an AdListener. loadAd fills an AdxImpBean from the loader's fields and its own
 * arguments. It then builds an AdServerRequest whose response listener and body supplier both read
 * that bean, and calls c() on it. A reply must have code 0, non-null data, a non-empty ad list,
 * and a seat id and seat type that match the loader's before each ad is filtered and stamped. Any
 * failure goes to onAdFailed. Set the listener, count and pmid before calling loadAd.
 */
package ads.load;

import android.text.TextUtils;
import android.util.Log;

import com.cloud.hisavana.sdk.api.config.AdManager;
import com.cloud.hisavana.sdk.common.athena.AthenaTracker;
import com.cloud.hisavana.sdk.common.bean.PslinkInfo;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.http.AdServerRequest;
import com.cloud.hisavana.sdk.common.http.d_2;
import com.cloud.hisavana.sdk.common.http.listener.CommonResponseListener;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdResponseBody;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.DataDTO;
import com.cloud.hisavana.sdk.data.bean.response.NativeBean;
import com.cloud.sdk.commonutil.gsonutil.GsonUtil;
import com.cloud.sdk.commonutil.util.DeviceUtil;
import com.cloud.sdk.commonutil.util.g_2;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.AppContextHolder;
import listener.AdListener;
import logging.AdLog;
import res.StringIds;

public class AdxLoader {
    /**
     * The one request this loader keeps. It is replaced on each loadAd and cleared by
     * resetRequest.
     */
    private AdServerRequest request;
    /**
     * May be null. Every callback checks it before use, so once destroy clears it the results of a
     * request are dropped without being reported.
     */
    protected AdListener listener = null;
    /**
     * Holds the same list object that the filter loop later removes entries from, so it reflects
     * those removals too.
     */
    protected List<AdsDTO> ads = null;
    /**
     * Starts at 1 and, through setAdCount, stays within 1..5. It is copied into the bean as
     * mAdCount on each loadAd.
     */
    protected int adCount;
    protected String pmid;
    /**
     * Rebuilt on each loadAd. The callbacks read this field when they run rather than a copy taken
     * at build time.
     */
    private AdxImpBean impBean;
    private int adt;

    public AdxLoader(String pmid, int adt) {
        this.pmid = pmid;
        this.adt = adt;
        this.adCount = 1;
    }

    /**
     * If a request is held, this logs, calls its a() and clears the field, so loadAd and destroy
     * never keep an earlier request referenced.
     */
    private void resetRequest() {
        if (request != null) {
            AdLog.getLogger().d("ssp_load", "Called AdxBannerView more than once. Auto reset request.");
            request.a();
            request = null;
        }
    }

    /**
     * Clears the request first, then the listener. From then on every listener call in the
     * callbacks is skipped.
     */
    public void destroy() {
        resetRequest();
        this.listener = null;
        AdLog.getLogger().d("ssp_load", "adx ad destroy");
    }

    /**
     * Values outside the range are clamped rather than rejected: 7 becomes 5, 0 or -3 become 1,
     * and 3 stays 3. The body never throws the declared exception.
     */
    public void setAdCount(int adCount) throws IndexOutOfBoundsException {
        // Clamp the requested count into the range 1..5
        if (adCount > 5) {
            this.adCount = 5;
            return;
        }
        if (adCount < 1) {
            this.adCount = 1;
            return;
        }
        this.adCount = adCount;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setPmid(String pmid) {
        this.pmid = pmid;
    }

    /**
     * Always returns true. Every failure, whether a network error, a bad reply or an ad list
     * emptied by filtering, is reported through the listener instead.
     */
    public boolean loadAd(String requestId, int requestType, String triggerId, String gameName,
                          String gameScene, Map<String, Object> extInfo) {
        resetRequest();
        impBean = new AdxImpBean();
        impBean.adt = adt;
        impBean.pmid = pmid;
        impBean.mAdCount = adCount;
        impBean.requestId = requestId;
        impBean.requestType = requestType;
        impBean.triggerId = triggerId;
        impBean.gameName = gameName;
        impBean.gameScene = gameScene;
        impBean.extInfo = extInfo;
        // The request is configured in one chain: the response listener, a body supplier, values
        // from AdManager and c_2, the pmid and the bean.
        request = new AdServerRequest()
                .n(new CommonResponseListener() {
                    @Override
                    public void a(TaErrorCode adError) {
                        // Error path: the error is forwarded with no ad list. The message is
                        // logged only when the error object is non-null.
                        if (listener != null) {
                            listener.onAdFailed(null, adError, impBean);
                        }
                        if (adError != null) {
                            AdLog.getLogger().d("ssp_load", "load ad error adError=" + adError.getErrorMessage());
                        }

                    }

                    @Override
                    protected void g(int interType, Object response) {
                        // The untyped response is cast to AdResponseBody before handling.
                        handleResponse(interType, (AdResponseBody) response);
                    }

                    protected void handleResponse(int mInterType, AdResponseBody response) {
                        d_2.a(response);
                        // Only code 0 takes the success path. A null response or any other code
                        // falls through to the error reporting after this block.
                        if (response != null && response.getCode().intValue() == 0) {
                            AdLog.getLogger().d("ssp_load", "start load ad... \n -1-> impBean = " + impBean + " \n -2-> got data from net, response is : " + response);
                            DataDTO responseData = response.getData();
                            // A reply with no data is reported as RESPONSE_AD_IS_EMPTY with a null
                            // ad list, the same as an empty ad list.
                            if (responseData == null) {
                                AdLog.getLogger().d("ssp_load", "response.getData() is null");
                                if (listener != null) {
                                    listener.onAdFailed(null, TaErrorCode.RESPONSE_AD_IS_EMPTY, impBean);
                                }
                                return;
                            }
                            final List<AdsDTO> ads = responseData.getAds();
                            if (ads == null || ads.isEmpty()) {
                                AdLog.getLogger().d("ssp_load", "ads list is empty");
                                if (listener != null) {
                                    listener.onAdFailed(null, TaErrorCode.RESPONSE_AD_IS_EMPTY, impBean);
                                }
                                return;
                            }
                            // Stored before the seat checks, so a reply rejected for a mismatched
                            // seat still leaves its ads in this field.
                            AdxLoader.this.ads = ads;
                            List<String> scales = responseData.getScales();
                            // The reply's seat id is compared with the current pmid.
                            // TextUtils.equals counts two nulls as equal. On a mismatch the
                            // unfiltered ads are passed along with the error.
                            if (!TextUtils.equals(responseData.getCodeSeatId(), pmid)) {
                                AdLog.getLogger().d("ssp_load", "response pmid is diffrent with request's");
                                if (listener != null) {
                                    listener.onAdFailed(ads, TaErrorCode.RESPONSE_PMID_DIFFRENT_ERROR, impBean);
                                }
                                return;
                            }
                            // The reply's seat type must equal the adt given to the constructor.
                            if (adt != responseData.getCodeSeatType()) {
                                AdLog.getLogger().d("ssp_load", "response adt is diffrent with request's");
                                if (listener != null) {
                                    listener.onAdFailed(ads, TaErrorCode.RESPONSE_ADT_DIFFRENT_ERROR, impBean);
                                }
                                return;
                            }
                            // Removal goes through the iterator so the list can shrink while it is
                            // being traversed. Null entries are dropped. Seat-type-1 ads are kept
                            // only if their first main image has a URL. Example: [null, type-1 ad
                            // with no images, type-2 ad] leaves only the type-2 ad.
                            Iterator<AdsDTO> it = ads.iterator();
                            // Read once from the reply and applied to every ad that is kept.
                            String adSeatTpe = response.getData().getAdSeatType();
                            while (it.hasNext()) {
                                AdsDTO adBean = it.next();
                                if (adBean != null) {
                                    if (adBean.getCodeSeatType() == 1) {
                                        NativeBean nativeBean = adBean.getNativeObject();
                                        if (nativeBean == null || nativeBean.getMainImages() == null) {
                                            AdLog.getLogger().d("ssp_load", "Native ad's nativeObject is empty,remove from list");
                                            it.remove();
                                            continue;
                                        }

                                        List<NativeBean.MainImagesDTO> mainImagesList = nativeBean.getMainImages();
                                        if (mainImagesList == null || mainImagesList.isEmpty()) {
                                            AdLog.getLogger().d("ssp_load", "Native ad's mainImages is empty,remove from list");
                                            it.remove();
                                            continue;
                                        }
                                        NativeBean.MainImagesDTO mainImage = mainImagesList.get(0);
                                        if (mainImage == null || TextUtils.isEmpty(mainImage.getUrl())) {
                                            AdLog.getLogger().d("ssp_load", "Native ad's url is empty,remove from list");
                                            it.remove();
                                            continue;
                                        }
                                    }
                                    // Reply-level values are copied onto each kept ad so later
                                    // code can work from the ad alone. The fill timestamp is the
                                    // same moment for all of them, give or take the loop's run
                                    // time.
                                    adBean.setFill_ts(System.currentTimeMillis());
                                    adBean.setCacheTime(responseData.getCacheTime());
                                    adBean.setAbTest(responseData.getAbTest());
                                    adBean.setExtInfo(responseData.getExtInfo());
                                    adBean.setImpBeanRequest(impBean);
                                    adBean.setAdSeatType(adSeatTpe);
                                    // The ad's own second price is copied into its auction second
                                    // price.
                                    adBean.setAuctionSecondPrice(adBean.getSecondPrice());
                                    String uuid = UUID.randomUUID().toString().replaceAll("-", "");
                                    adBean.setUuid(uuid);// 用UUID当随机ID
                                    // appInfo JSON is parsed into PslinkInfo. A parse failure is
                                    // only logged, so the ad is kept without pslink info. A null
                                    // parse result is stored as null.
                                    try {
                                        if (!TextUtils.isEmpty(adBean.getAppInfo())) {
                                            PslinkInfo pslinkInfo = GsonUtil.a(adBean.getAppInfo(), PslinkInfo.class);
                                            if (pslinkInfo != null) {
                                                pslinkInfo.setGaid(DeviceUtil.e());
                                                // The show id reuses the ad's uuid, which ties the
                                                // pslink data to this ad.
                                                pslinkInfo.setShowId(uuid);
                                                pslinkInfo.setAppPackageName(com.transsion.core.utils.a_2.a());
                                                pslinkInfo.setOfflineAd(adBean.isOfflineAd());
                                                pslinkInfo.setShowTrackingSecretKey(adBean.getShowTrackingSecretKey());
                                            }
                                            adBean.setPslinkInfo(pslinkInfo);
                                        }
                                        AdLog.getLogger().d("ssp_load", "load ad pslink half");
                                    } catch (GsonUtil.GsonParseException e) {
                                        AdLog.getLogger().e("ssp_load", "load ad extAppInfo error =" + Log.getStackTraceString(e));
                                    }
                                    // sdk拿服务端返回的数据拼接
                                    if (!TextUtils.isEmpty(adBean.getAdm()) && scales != null) {
                                        // Scales are attached only to ads with non-empty adm, and
                                        // only when the reply carried a scales list.
                                        adBean.setScales(scales);
                                    }
                                } else {
                                    AdLog.getLogger().d("ssp_load", "ad is null,remove from list");
                                    it.remove();
                                }
                            }

                            // With no listener, the ads are still filtered and stamped, but
                            // neither callbacks nor tracking run.
                            if (listener == null) {
                                return;
                            }

                            // If filtering removed every ad, the loader reports SELF_AD_BE_FILTER
                            // instead of a response.
                            if (!ads.isEmpty()) {
                                AdLog.getLogger().d("ssp_load", "AD load success ---->onAdResponse");

                                listener.onAdResponse(ads);
                                // The first ad's offline flag alone decides whether tracking and
                                // logging run for the whole list.
                                final AdsDTO bean = ads.get(0);
                                if (bean != null && !bean.isOfflineAd()) {
                                    //上报athena
                                    AthenaTracker.r(ads, null, null);
                                    // The log message is formatted with the number of ads left
                                    // after filtering.
                                    g_2.b(String.format(
                                            AppContextHolder.getContext().getString(StringIds.ssp_log_msg4),
                                            ads.size()),
                                            g_2.c);
                                }
                                return;
                            } else {
                                listener.onAdFailed(null, TaErrorCode.SELF_AD_BE_FILTER, impBean);
                                return;
                            }
                        }
                        // Logs the code and message, or notes that the response was null, before
                        // notifying the listener.
                        AdLog.getLogger().d("ssp_load", "业务错误 --> " + (response != null ? "error,response code is :" + response.getCode() + ",response msg is " + response.getMessage() + " ******" : " error, response is null"));
                        if (null == listener) {
                            return;
                        }

                        if (response == null) {
                            // A null response is reported with code 10001 and a fixed message.
                            listener.onAdFailed(null, new TaErrorCode(10001, "response is null"), impBean);
                            return;
                        }
                        // Any other non-zero code is forwarded with the server's own code and
                        // message.
                        listener.onAdFailed(null, new TaErrorCode(response.getCode(), response.getMessage()), impBean);

                    }

                })
                .p(new AdServerRequest.b_2() {
                    @Override
                    public String a() {
                        // The body is built from impBean when the supplier is called, not when the
                        // request is built.
                        return StringRes.buildRequestBody(impBean);
                    }
                })
                .l(AdManager.c())
                .q(com.cloud.hisavana.sdk.b.c_2.c().k())
                .o(pmid)
                .k(impBean);

        // c() is called only if the chain produced a request.
        if (request != null) {
            request.c();
        }
        return true;
    }

}
