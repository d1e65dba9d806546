// Stand-in for the Hisavana ad SDK (vendor, not served): a request to the ad server. The ad service is not rebuilt: the request is never
// sent, and every request is answered "no fill" on the main thread.
package com.cloud.hisavana.sdk.common.http;

import android.os.Handler;
import android.os.Looper;

import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.http.listener.CommonResponseListener;
import com.cloud.hisavana.sdk.data.bean.request.AdxImpBean;

public class AdServerRequest {
    public static final TaErrorCode NO_FILL = new TaErrorCode(2000, "no ad fill");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private CommonResponseListener listener;
    private RequestBodyProvider bodyProvider;
    private boolean debug;
    private String url;
    private String placementId;
    private AdxImpBean impBean;
    private volatile boolean cancelled;

    public interface RequestBodyProvider {
        String getBody();
    }

    public AdServerRequest setListener(CommonResponseListener listener) {
        this.listener = listener;
        return this;
    }

    public AdServerRequest setRequestBody(RequestBodyProvider provider) {
        this.bodyProvider = provider;
        return this;
    }

    public AdServerRequest setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AdServerRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public AdServerRequest setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public AdServerRequest setImpBean(AdxImpBean impBean) {
        this.impBean = impBean;
        return this;
    }

    public void netRequest() {
        cancelled = false;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                CommonResponseListener l = listener;
                if (!cancelled && l != null) {
                    l.deliverError(NO_FILL);
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
        listener = null;
    }
}
