// Stand-in for Facebook BiddingKit (not served; an ad-auction service, not rebuilt): a bid request. There is no auction server here, so every request fails
// (asynchronously, on the main thread) with "no bid".
package com.facebook.biddingkit.facebook.bidder;

import android.os.Handler;
import android.os.Looper;

public class BidRequest {
    BidRequest() {
    }

    public void execute(final BidCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure("no bid: auction service not available"));
    }
}
