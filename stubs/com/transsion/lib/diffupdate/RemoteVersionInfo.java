// Stand-in for the Transsion diff-update SDK (vendor, not served): the newest version the update server offers.
package com.transsion.lib.diffupdate;

public class RemoteVersionInfo {
    private int versionCode;
    private String versionName;
    private String md5;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }
}
