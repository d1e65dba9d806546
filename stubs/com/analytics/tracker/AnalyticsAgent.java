// Stand-in for an analytics tracker (com.analytics, proprietary, not served): page tracking that records
// nothing.
package com.analytics.tracker;

import android.content.Context;

public final class AnalyticsAgent {
    private AnalyticsAgent() {
    }

    public static void trackPage(Context context) {
    }
}
