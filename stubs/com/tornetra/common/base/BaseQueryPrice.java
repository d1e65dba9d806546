// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): a header-bidding price query for a network slot; results go to the
// QueryPriceListener.
package com.tornetra.common.base;

import android.content.Context;

import com.tornetra.common.bean.Network;

import java.util.List;

public abstract class BaseQueryPrice {
    public interface QueryPriceListener {
        void onQueryPriceSuccess(List<Network> networks);

        void onQueryPriceFailed();
    }

    protected QueryPriceListener mQueryPriceListener;

    public void setQueryPriceListener(QueryPriceListener listener) {
        this.mQueryPriceListener = listener;
    }

    public abstract void queryPrice(Context context, Network network);

    public void setBannerSize(int size) {
    }

    public void destroy() {
        mQueryPriceListener = null;
    }

    protected void trackingBiddingStart() {
    }

    protected void trackingBiddingSuccess(double price) {
    }

    protected void trackingBiddingFailed(int code, String message) {
    }
}
