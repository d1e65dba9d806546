// Stand-in for the Hisavana ad SDK (vendor, not served): the request/impression data of one ad request.
package com.cloud.hisavana.sdk.data.bean.request;

import java.util.Map;

public class AdxImpBean {
    public String pmid;
    public int adt;
    public int mAdCount = 1;
    public String requestId;
    public int requestType;
    public long requestTs;
    public String triggerId;
    public String gameName;
    public String gameScene;
    public Map<String, Object> extInfo;
    /** 1 when the answer came after the loader's timeout. */
    public int isTimeOut;
    public boolean offlineAd;

    @Override
    public String toString() {
        return "AdxImpBean{pmid=" + pmid + ", adt=" + adt + ", count=" + mAdCount + ", requestId=" + requestId
                + ", requestType=" + requestType + ", triggerId=" + triggerId + "}";
    }
}
