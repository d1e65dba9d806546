// Stand-in for the Aliyun short-video SDK (proprietary, not served): a sticker entry from the sticker list.
package com.aliyun.svideo.sdk.external.struct.form;

public class PreviewPasterForm {
    private int id;
    private String name;
    private String icon;
    private String url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
