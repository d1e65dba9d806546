/*
 * Gathers an event name, an app id and optional parameter bundles into a TrackData, then hands the
 * name, data and app id to AthenaAnalytics in report. withParams chains before report and skips
 * null bundles, storing them under "eparam" and "ext".
 */
package app.analytics;

import android.os.Bundle;

import com.transsion.athena.data.TrackData;
import com.transsion.ga.AthenaAnalytics;

public class AnalyticsEvent {

    private long appId; //appid
    private String eventName; //事件名
    private final TrackData trackData;

    public AnalyticsEvent(String name, int appid) {
        this.appId = appid;
        this.eventName = name;
        trackData = new TrackData();
    }

    public void report() {
        AthenaAnalytics.q(appId).D(eventName, trackData, appId);
    }

    public AnalyticsEvent withParams(Bundle eparam, Bundle extParam) {
        putBundle("eparam", eparam);
        putBundle("ext", extParam);
        return this;
    }

    private void putBundle(String key, Bundle bundle) {
        if (bundle != null) {
            trackData.i(key, bundle);
        }
    }
}
