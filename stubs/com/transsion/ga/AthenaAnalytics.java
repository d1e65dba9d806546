// Stand-in for the Transsion Athena analytics SDK (vendor, not served): an analytics service, not rebuilt:
// one reporter per app id; events are accepted and dropped.
package com.transsion.ga;

import com.transsion.athena.data.TrackData;

import java.util.HashMap;
import java.util.Map;

public final class AthenaAnalytics {
    private static final Map<Integer, AthenaAnalytics> REPORTERS = new HashMap<>();
    private final int appId;

    private AthenaAnalytics(int appId) {
        this.appId = appId;
    }

    public static synchronized AthenaAnalytics getInstance(int appId) {
        AthenaAnalytics reporter = REPORTERS.get(appId);
        if (reporter == null) {
            reporter = new AthenaAnalytics(appId);
            REPORTERS.put(appId, reporter);
        }
        return reporter;
    }

    public void track(String eventName, TrackData data, int eventAppId) {
    }
}
