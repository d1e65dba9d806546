// Stand-in for the Hisavana ad SDK (vendor, not served): keeps the last ad-server answer code (nothing else reads the answer here).
package com.cloud.hisavana.sdk.common.http;

import com.cloud.hisavana.sdk.data.bean.response.AdResponseBody;

public final class ResponseHelper {
    private static volatile Integer lastCode;

    private ResponseHelper() {
    }

    public static void onResponse(AdResponseBody response) {
        lastCode = response == null ? null : response.getCode();
    }

    public static Integer getLastCode() {
        return lastCode;
    }
}
