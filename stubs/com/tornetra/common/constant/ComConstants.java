// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): shared constants and the Audience Network bidder token.
package com.tornetra.common.constant;

public final class ComConstants {
    /** How long a bid price stays valid, in ms. */
    public static final long BID_PRICE_CACHE_TIME = 30 * 60 * 1000L;
    public static volatile String fbBidToken = "";

    private ComConstants() {
    }
}
