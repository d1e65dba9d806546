/*
 * Runs one Audience Network real-time bid for a single network entry and reports the result to the
 * base class's price listener. queryPrice maps the network's ad type (and, for banners, the stored
 * banner size) to a bid format. It then builds a bidder request from the application id, code seat
 * id and the shared bidder token in ComConstants.fbBidToken, which ExistsCheck.init fills in on a
 * background thread. On success the price and a BidWithNotify wrapper are stored on the network,
 * where FanVideo later reads the payload. Listener calls are posted through Preconditions.post and
 * check the listener when they run, so destroy stops pending results from being delivered.
 */
package com.tornetra.fblibrary.excuter.bidding;

import android.content.Context;
import android.os.Looper;

import com.cloud.sdk.commonutil.util.Preconditions;
import com.facebook.ads.AdSettings;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.tornetra.common.base.BaseQueryPrice;
import com.tornetra.common.bean.Network;
import com.tornetra.common.constant.ComConstants;
import com.tornetra.common.interfacz.IBidWithNotify;
import com.tornetra.common.utils.AdLogUtil;
import com.transsion.core.pool.ThreadPool;

import java.util.ArrayList;
import java.util.List;

import bidder.BidCallback;
import bidder.BidRequest;

import bid.BidResponse;

/**
 * Facebook bidding实现类
 */
public class FanBidding extends BaseQueryPrice {
    /**
     * This is set through setBannerSize and is read only when the ad type is banner (2).
     */
    private int bannerSize;

    @Override
    public void queryPrice(final Context context, final Network network) {
        if (network == null) {
            return;
        }
        FacebookAdBidFormat format = null;
        final boolean testMode = AdSettings.isTestMode(context);
        AdLogUtil.Log().w("FanBidding", "*----> start fan real time bidding...,is test mode:" + testMode);

        AdSettings.setTestMode(testMode);
        switch (network.getAdt()) {
            // banner
            case 2:
                int bannerSize = this.bannerSize;
                // Banner size maps as follows: 0 gives height 50, 2 gives height 250, and 1 or 3
                // give height 90. Any other value leaves format null, and the request is still
                // built.
                if (bannerSize == 0) {
                    format = FacebookAdBidFormat.BANNER_HEIGHT_50;
                } else if (bannerSize == 2) {
                    format = FacebookAdBidFormat.BANNER_HEIGHT_250;
                } else if (bannerSize == 3 ||
                        bannerSize == 1) {
                    format = FacebookAdBidFormat.BANNER_HEIGHT_90;
                }
                break;
            // native
            case 1:
                format = FacebookAdBidFormat.NATIVE;
                break;
            // rewarded video
            case 5:
                format = FacebookAdBidFormat.REWARDED_VIDEO;
                break;
            // interstitial
            case 3:
                format = FacebookAdBidFormat.INTERSTITIAL;
                break;
            // native banner
            case 10:
                format = FacebookAdBidFormat.NATIVE_BANNER;
                break;
            default:
                // An unsupported ad type, for example 4, gets price 0 and an immediate failure
                // callback, and no request is sent.
                network.setPrice(0d);
                if (mQueryPriceListener != null) {
                    mQueryPriceListener.onQueryPriceFailed();
                }
                return;
        }
        AdLogUtil.Log().d("FanBidding", "fbtoken is : "+ComConstants.fbBidToken);

        BidRequest bidRequest = new FacebookBidder.Builder(network.getApplicationId(),
                network.getCodeSeatId(), format, ComConstants.fbBidToken)
                .setTestMode(testMode)
                .build();
        // startTime is only used for the elapsed times logged in the callbacks.
        final long startTime = System.currentTimeMillis();
        trackingBiddingStart();

        bidRequest.execute(new BidCallback() {
            @Override
            public void onFailure(String msg) {
                long time = System.currentTimeMillis() - startTime;
                AdLogUtil.Log().d("FanBidding", "*----> bidding request fail --- :" + msg + ",time use:" + time);

                if (network == null) {
                    return;
                }

                // The failure is tracked with a fixed code of -1 and the SDK's message.
                trackingBiddingFailed(-1, msg);
                Preconditions.post(new Preconditions.Callback() {
                    @Override
                    public void onRun() {
                        if (mQueryPriceListener != null) {
                            mQueryPriceListener.onQueryPriceFailed();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(BidResponse data) {
                long time = System.currentTimeMillis() - startTime;
                // A null response returns without calling the listener, so neither success nor
                // failure is reported.
                if (data == null || network == null) {
                    return;
                }

                final double price = data.getPrice();
                trackingBiddingSuccess(price);

                network.setPrice(price);
                // The response is wrapped so the payload and the win or loss notices stay with the
                // network entry that won or lost.
                network.setBidInfo(new BidWithNotify(data));
                AdLogUtil.Log().d("FanBidding", "*----> fan bidding success ---,price is:"
                        + price + ",id:" + network.getCodeSeatId());

                Preconditions.post(new Preconditions.Callback() {
                    @Override
                    public void onRun() {
                        if (mQueryPriceListener != null) {
                            // The success list always holds just this one network.
                            List<Network> sortedList = new ArrayList<>();
                            sortedList.add(network);
                            mQueryPriceListener.onQueryPriceSuccess(sortedList);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void destroy() {
        // Clearing the listener makes any callback already posted by queryPrice a no-op, because
        // onRun reads the field when it runs.
        mQueryPriceListener = null;
    }

    @Override
    public void setBannerSize(int size) {
        this.bannerSize = size;
    }

    /**
     * Holds one bid response and tracks whether a win was reported, so that a loss notice is not
     * sent after a win. Calls into the response made on the main thread are moved to the
     * ThreadPool.
     */
    private static class BidWithNotify implements IBidWithNotify {
        /**
         * It is volatile because a pool thread or the caller's thread may set it while another
         * thread reads it in notifyLoss.
         */
        private volatile boolean winNotified = false;
        private final BidResponse bid;
        private long createdAt;

        BidWithNotify(BidResponse b) {
            this.bid = b;
            this.createdAt = System.currentTimeMillis();
        }

        @Override
        public String getPayload() {
            return this.bid != null ? this.bid.getPayload() : null;
        }

        @Override
        public void notifyLoss() {
            // After a win has been flagged, a later loss notice is dropped.
            if (this.winNotified) {
                return;
            }
            AdLogUtil.Log().d("FanBidding", "notify fan bidding failed");

            if (Looper.myLooper() == Looper.getMainLooper()) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (bid != null) {
                            bid.notifyLoss();
                        }
                    }
                });
            } else {
                if (bid != null) {
                    bid.notifyLoss();
                }
            }
        }

        @Override
        public void notifyWin() {
            AdLogUtil.Log().d("FanBidding", "notify fan bidding win");
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // On the main thread the flag is set before the pooled task runs, so a notifyLoss
                // arriving right after is already blocked.
                winNotified = true;
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (bid != null) {
                            bid.notifyWin();
                        }
                    }
                });
            } else {
                if (bid != null) {
                    bid.notifyWin();
                    // Off the main thread the flag is set only after the SDK call, and only when a
                    // response exists.
                    winNotified = true;
                }
            }
        }

        @Override
        public boolean isExpired() {
            // The age is taken in milliseconds and made absolute. If the clock moved back, for
            // example created at 1000 and now 500, the age counts as 500.
            return Math.abs((System.currentTimeMillis() - createdAt)) > ComConstants.BID_PRICE_CACHE_TIME;
        }
    }
}
