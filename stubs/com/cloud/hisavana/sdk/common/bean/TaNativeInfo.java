// Stand-in for the Hisavana ad SDK (vendor, not served): a native ad handed to the app (never filled here).
package com.cloud.hisavana.sdk.common.bean;

public class TaNativeInfo {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
