// Stand-in for the Hisavana ad SDK (vendor, not served): answer of an ad-server request.
package com.cloud.hisavana.sdk.common.http.listener;

import com.cloud.hisavana.sdk.common.constant.TaErrorCode;

public abstract class CommonResponseListener {
    public abstract void onRequestError(TaErrorCode error);

    /** type: the request type; response: the parsed answer (AdResponseBody for ad requests). */
    protected abstract void onRequestSuccess(int type, Object response);

    public final void deliverError(TaErrorCode error) {
        onRequestError(error);
    }

    public final void deliverSuccess(int type, Object response) {
        onRequestSuccess(type, response);
    }
}
