/*
 * Serializes a cloud configuration request body to JSON. The first call builds one static
 * CloudConfigPostBody from the arguments and from app, device and start-up info. Later calls reuse
 * it while it stays cached, so applicationId, testRequest and platform only take effect on the
 * building call. Each call then refreshes the fields that can change: filter ids when filtering is
 * on, an empty GAID, and the user's base station and coordinates. Any failure is logged and yields
 * an empty string.
 */
package com.tornetra.common.param;

import android.text.TextUtils;
import android.util.Log;

import com.cloud.sdk.commonutil.gsonutil.GsonUtil;
import com.cloud.sdk.commonutil.util.BaseRecordFragment;
import com.cloud.sdk.commonutil.util.DeviceUtil;
import com.cloud.sdk.commonutil.util.MitNetUtil;
import com.cloud.sdk.commonutil.util.StyleRes;
import com.tornetra.common.bean.AppStartInfo;
import com.tornetra.common.utils.AdLogUtil;
import com.transsion.core.utils.PackageUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.video.res.AppContextHolder;
import deviceinfo.StringRes;

public class CloudConfigParam {

    private static final String TAG = "CloudConfigParam";

    /**
     * Cached body shared by all calls; it is null until the first build, and it is reset to null
     * if the call that built it fails.
     */
    private static CloudConfigPostBody requestParam;

    public static String getPostBody(String applicationId, boolean testRequest, String platform, List<String> codeSeatFilterIds) {
        // True only when this call created the cache; it decides both whether the GAID retry below
        // is skipped and whether a failure discards the cache.
        boolean isDeviceNull = false;

        try {
            if (requestParam == null) {
                isDeviceNull = true;
                requestParam = new CloudConfigPostBody();

                requestParam.applicationId = applicationId;
                requestParam.testRequest = testRequest;
                // Filtering is switched on only for the "aha" platform and is fixed at build time,
                // so later calls with another platform keep the first choice.
                requestParam.codeSeatFilterEnable = TextUtils.equals(platform,"aha");

                Map<String, String> tgMap = AppStartInfo.extInfo;
                // ext is set only when the start-up extra info has entries; otherwise it stays
                // unset in the body.
                if (tgMap != null && !tgMap.isEmpty()){
                    Ext ext = new Ext();
                    ext.setTg(tgMap);
                    requestParam.ext = ext;
                }

                ApplicationDTO applicationDTO = new ApplicationDTO();

                applicationDTO.setPackageName(PackageUtil.getPackageName());
                applicationDTO.setInstallTime(BaseRecordFragment.getInstallTime());
                applicationDTO.setVersion(StringRes.getAppVersion());
                applicationDTO.setSdkVersion("2.3.1.0");
                applicationDTO.setUserAgent(StringRes.getUserAgent());
                applicationDTO.setChannel(AppStartInfo.channel);
                applicationDTO.setFirstStart(AppStartInfo.isFirstStartToday);
                applicationDTO.setActiveTime(AppStartInfo.activeTime);

                requestParam.application = applicationDTO;

                DeviceDTO deviceDTO = new DeviceDTO();

                deviceDTO.setType(StringRes.getDeviceType());
                deviceDTO.setBrand(StringRes.getBrand());
                String model = StringRes.getModel();
                String maker = StringRes.getMaker();
                deviceDTO.setModel(model);
                deviceDTO.setMaker(maker);

                deviceDTO.setOsType(1);
                deviceDTO.setOsVersion(StringRes.getOsVersion());
                deviceDTO.setLanguage(Locale.getDefault().getLanguage());

                // The network type is sent as the enum constant's ordinal turned into a string,
                // e.g. the third constant becomes "2".
                deviceDTO.setNetworkConnectionType(String.valueOf(MitNetUtil.getNetworkType(AppContextHolder.getContext()).ordinal()));

                deviceDTO.setOperatorType(MitNetUtil.getOperatorType());
                deviceDTO.setIpAddress(DeviceUtil.getIpAddress());
                deviceDTO.setGaid(DeviceUtil.getGaid());
                deviceDTO.setImsi(StringRes.getImsi());
                deviceDTO.setScreenWidth(StringRes.getScreenWidth());
                deviceDTO.setScreenHeight(StringRes.getScreenHeight());
                deviceDTO.setScreenDensity(StringRes.getScreenDensity());
                deviceDTO.setOneid(DeviceUtil.getOneId());

                requestParam.device = deviceDTO;

                UserDTO userDTO = new UserDTO();
                requestParam.user = userDTO;
            }

            if (requestParam.codeSeatFilterEnable){
                requestParam.codeSeatFilterIds = codeSeatFilterIds;
            }

            // On a reused body, the GAID is retried if it was empty when built; a fresh body has
            // just fetched it, so it is not asked for again.
            if (!isDeviceNull && requestParam.device != null && TextUtils.isEmpty(requestParam.device.getGaid())) {
                requestParam.device.setGaid(DeviceUtil.getGaid());
            }


            // The location fields are re-read on each call, because the cached body would
            // otherwise keep the first values.
            requestParam.user.setBaseStation(DeviceUtil.getBaseStation());
            requestParam.user.setLatitude(StyleRes.getLatitude());
            requestParam.user.setLongitude(StyleRes.getLongitude());
            requestParam.user.setCoordTime(StyleRes.getCoordTime());

            return GsonUtil.toJson(requestParam);
        } catch (Throwable throwable) {
            AdLogUtil.Log().e(TAG, Log.getStackTraceString(throwable));
            // The half-built body is dropped so that the next call starts over instead of
            // serializing it.
            if (isDeviceNull) {
                requestParam = null;
            }
        }
        return "";
    }
}
