// Stand-in for an analytics agent (com.analytics, proprietary, not served): page lifecycle tracking that
// records nothing.
package com.analytics.agent;

import android.content.Context;

public final class AnalyticsAgent {
    private AnalyticsAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
