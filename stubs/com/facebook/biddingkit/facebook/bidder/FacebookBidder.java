// Stand-in for Facebook BiddingKit (not served; an ad-auction service, not rebuilt): builds a bid request for one placement.
package com.facebook.biddingkit.facebook.bidder;

import com.facebook.biddingkit.gen.FacebookAdBidFormat;

public final class FacebookBidder {
    private FacebookBidder() {
    }

    public static class Builder {
        private final String appId;
        private final String placementId;
        private final FacebookAdBidFormat format;
        private final String bidToken;
        private boolean testMode;

        public Builder(String appId, String placementId, FacebookAdBidFormat format, String bidToken) {
            this.appId = appId;
            this.placementId = placementId;
            this.format = format;
            this.bidToken = bidToken;
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        /**
         * build ignores every value given to the builder, and the returned request carries none of
         * them; the library's bidder sends these with its bid.
         */
        public BidRequest build() {
            return new BidRequest();
        }
    }
}
