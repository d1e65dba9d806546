package sz;

import android.util.Log;

/**
 * Logs each ranged video request that app.preload.VideoCacheManager2 builds (url and byte range),
 * so a debug log shows what the preloader fetched.
 */
public final class RequestTracker {

    private static final String TAG = "RequestTracker";

    private RequestTracker() {
    }

    /** rangeEnd is the byte count asked for; -1 (or 0/1) means open-ended. */
    public static void onRangeRequest(String url, long rangeStart, long rangeEnd) {
        Log.d(TAG, "range request " + url + " start=" + rangeStart + " count=" + rangeEnd);
    }
}
