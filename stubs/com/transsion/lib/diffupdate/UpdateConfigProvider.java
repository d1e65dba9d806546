// Stand-in for the Transsion diff-update SDK (vendor, not served): what the app tells the SDK: where to ask, with which headers, and when to download.
package com.transsion.lib.diffupdate;

import java.util.Map;

public abstract class UpdateConfigProvider {
    public abstract String getUpdateUrl();

    public abstract Map<String, String> getRequestHeaders();

    public abstract DownloadStrategy getStrategy();
}
