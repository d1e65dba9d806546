/*
 * Builds a Firebase Analytics "Page_View" event from a count event by copying its fields into a
 * Bundle of string parameters. Null page ids and a null duration become "0". The source fields map
 * to different keys depending on whether pv_source is one of the codes "1" to "5".
 */
package app.analytics2;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talriza.chat.data.count.Event1Min;

import device.osinfo.NetworkMonitor;
import logging.Logger2;

public class PageViewLogger {

    /**
     * Returns true if string equals one of the strings in match, false otherwise.
     */
    public static boolean containsAny(String string, String... match) {
        // Uses exact, case-sensitive equals, and an empty match list returns false. A null string
        // throws NullPointerException, which is why logPageView checks sourceType for null first.
        for (String s : match) {
            if (string.equals(s)) {
                return true;
            }
        }
        return false;
    }

    public static void logPageView(Event1Min event) {
        // only page view events are logged
        if (event.type != 100014) {
            return;
        }
        // Every parameter is stored as a string. Null fields such as client_time or rec_id are put
        // as null entries rather than omitted.
        Bundle params = new Bundle();

        //写入日志时间
        putBundleString(params, "client_time", event.client_time);

        //页面id 当前页面
        if (event.page_id == null) {
            putBundleString(params, "page_id", "0");
        } else {
            putBundleString(params, "page_id", event.page_id.toString());
        }
        //上一个页面的id
        if (event.pre_page_id == null) {
            putBundleString(params, "pre_page_id", "0");
        } else {
            putBundleString(params, "pre_page_id", event.pre_page_id.toString());
        }
        //子页面分类id
        putBundleString(params, "tab_id", event.item_id);

        putBundleString(params, "rec_id", event.rec_id);
        putBundleString(params, "rec_scene", event.scene);
        putBundleString(params, "rec_alg", event.alg);

        putBundleString(params, "pv_source", event.data);
        //如果pv_source字段是source_type，则获取extra_1字段来获取source_type，否则，取extra_2和extra_1分别获取link_url和package_name
        String sourceType = event.data;
        // With data "3", extra_1 becomes pv_source_type. With data "web" or null, extra_2 becomes
        // pv_source_link and extra_1 becomes pv_source_package, so extra_1 lands under a different
        // key depending on the branch.
        if (sourceType != null && containsAny(sourceType, "1", "2", "3", "4", "5")) {
            putBundleString(params, "pv_source_type", event.extra_1);
        } else {
            putBundleString(params, "pv_source_link", event.extra_2);
            putBundleString(params, "pv_source_package", event.extra_1);
        }
        if (event.page_duration == null) {
            putBundleString(params, "page_duration", "0");
        } else {
            putBundleString(params, "page_duration", event.page_duration.toString());
        }
        putBundleString(params, "event_id", event.event_id);

        // The event is logged through the context held by NetworkMonitor. In debug mode the whole
        // bundle is also printed.
        FirebaseAnalytics.getInstance(NetworkMonitor.getInstance().getContext())
                .logEvent("Page_View", params);
        if (NetworkMonitor.getInstance().isDebug()) {
            Logger2.log("EventOld", ", firebase_method:" + "Page_View" + ":" + params.toString());
        }
    }

    /**
     * Ignores a null bundle. Otherwise it stores the value under the key, replacing any earlier
     * value.
     */
    private static void putBundleString(Bundle bundle, String key, String value) {
        if (bundle == null) {
            return;
        }
        bundle.putString(key, value);
    }

}
