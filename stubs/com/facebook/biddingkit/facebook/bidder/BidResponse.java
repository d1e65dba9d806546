// Stand-in for Facebook BiddingKit (not served; an ad-auction service, not rebuilt): a winning bid (price and payload).
package com.facebook.biddingkit.facebook.bidder;

public class BidResponse {
    private final double price;
    private final String payload;

    public BidResponse(double price, String payload) {
        this.price = price;
        this.payload = payload;
    }

    public double getPrice() {
        return price;
    }

    public String getPayload() {
        return payload;
    }
}
