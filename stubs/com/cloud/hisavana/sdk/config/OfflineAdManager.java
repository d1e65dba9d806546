// Stand-in for the Hisavana ad SDK (vendor, not served): the store of offline (pre-fetched) ads. Nothing is ever fetched, so the store is
// empty: every lookup answers (null, status) on the main thread.
package com.cloud.hisavana.sdk.config;

import android.os.Handler;
import android.os.Looper;

import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

public final class OfflineAdManager {
    public static final String STATUS_EMPTY = "no offline ad";
    private static final OfflineAdManager INSTANCE = new OfflineAdManager();
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onResult(AdsDTO ad, String status);
    }

    private OfflineAdManager() {
    }

    public static OfflineAdManager getInstance() {
        return INSTANCE;
    }

    public void getOfflineAd(String codeSeatId, boolean preview, final Callback callback) {
        if (callback == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(null, STATUS_EMPTY);
            }
        });
    }

    /** Debug listing of a code seat's offline ads: there are none. */
    public String describeOfflineAds(String codeSeatId) {
        return STATUS_EMPTY;
    }
}
