// Stand-in for the Hisavana ad SDK (vendor, not served): answer of an ad-image download.
package com.cloud.hisavana.sdk.common.http.listener;

import com.cloud.hisavana.sdk.common.bean.AdImage;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;

public abstract class DrawableResponseListener {
    public abstract void onRequestError(TaErrorCode error);

    public abstract void onRequestSuccess(int type, AdImage image);
}
