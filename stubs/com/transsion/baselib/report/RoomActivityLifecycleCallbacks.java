// Stand-in for the Transsion baselib module (not in the tree, not served): page-visit reporting; analytics
// are not rebuilt: it keeps the last tracked page (type and activity name) and reports nothing.
package com.transsion.baselib.report;

import android.app.Activity;

public final class RoomActivityLifecycleCallbacks {
    private static volatile int lastPageType;
    private static volatile String lastPage;

    private RoomActivityLifecycleCallbacks() {
    }

    public static void trackActivity(int pageType, Activity activity) {
        lastPageType = pageType;
        lastPage = activity == null ? null : activity.getClass().getName();
    }

    public static int getLastPageType() {
        return lastPageType;
    }

    public static String getLastPage() {
        return lastPage;
    }
}
