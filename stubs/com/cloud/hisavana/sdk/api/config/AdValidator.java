// Stand-in for the Hisavana ad SDK (vendor, not served): checks that a stored ad may still be shown.
package com.cloud.hisavana.sdk.api.config;

import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

public final class AdValidator {
    private AdValidator() {
    }

    /** An ad is usable when it exists and carries its identity (uuid) and its request data. */
    public static boolean isValid(AdsDTO ad) {
        return ad != null && ad.getUuid() != null && ad.getImpBeanRequest() != null;
    }
}
