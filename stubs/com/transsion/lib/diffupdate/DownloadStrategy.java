// Stand-in for the Transsion diff-update SDK (vendor, not served): when a patch may be downloaded.
package com.transsion.lib.diffupdate;

public enum DownloadStrategy {
    DISABLE, WIFI, MOBILE_TRAFFIC_WIFI
}
