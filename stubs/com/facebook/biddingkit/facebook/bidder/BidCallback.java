// Stand-in for Facebook BiddingKit (not served; an ad-auction service, not rebuilt): the result of a bid request.
package com.facebook.biddingkit.facebook.bidder;

public interface BidCallback {
    void onSuccess(BidResponse response);

    void onFailure(String message);
}
