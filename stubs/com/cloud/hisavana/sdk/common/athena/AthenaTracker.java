// Stand-in for the Hisavana ad SDK (vendor, not served): the SDK's analytics reporter; analytics are not rebuilt: records nothing.
package com.cloud.hisavana.sdk.common.athena;

import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import java.util.List;
import java.util.Map;

public final class AthenaTracker {
    private AthenaTracker() {
    }

    public static void trackAdRequest(int requestType, String triggerId, String codeSeatId, int adFormat, int sourceType,
                                      String gameName, String gameScene, Map<String, Object> extInfo) {
    }

    public static void trackAdResponse(List<AdsDTO> ads, TaErrorCode error, AdxImpBean impBean) {
    }

    public static void trackAdLoaded(AdsDTO ad, String triggerId, int sourceType) {
    }

    public static void trackLoadFailed(AdsDTO ad, String triggerId, int sourceType, String error) {
    }

    public static void trackAdClosed(AdsDTO ad) {
    }
}
