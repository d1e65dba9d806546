// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): what every network ad shares: context, network slot, request body (its
// listener), TTL and load state. Subclasses run the network SDK and report back through adLoaded,
// adFailedToLoad, adClicked, adClosed, adImpression, onReward and onAdShowError, which reach the listener.
package com.tornetra.common.base;

import android.content.Context;
import android.os.Bundle;

import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.bean.TAdRequestBody;
import com.tornetra.common.interfacz.ICacheAd;
import com.tornetra.common.interfacz.Iad;
import com.tornetra.common.interfacz.TAdListener;

import java.lang.ref.WeakReference;

public abstract class BaseAd implements Iad, ICacheAd {
    protected WeakReference<Context> mContext;
    protected Network mNetwork;
    public Bundle mBundle = new Bundle();
    private TAdRequestBody requestBody;
    private int ttl = 60;
    private int adSource;
    private int loadStatus;
    private long loadedAt;
    private boolean loaded;

    protected BaseAd(Context context, Network network) {
        this.mContext = new WeakReference<>(context);
        this.mNetwork = network;
    }

    public Network getNetwork() {
        return mNetwork;
    }

    @Override
    public void setRequestBody(TAdRequestBody requestBody) {
        this.requestBody = requestBody;
    }

    @Override
    public TAdRequestBody getRequestBody() {
        return requestBody;
    }

    public int getTtl() {
        return ttl;
    }

    /** Seconds a loaded ad stays usable. */
    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int getAdSource() {
        return adSource;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(int loadStatus) {
        this.loadStatus = loadStatus;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isExpired() {
        return !loaded || System.currentTimeMillis() - loadedAt > ttl * 1000L;
    }

    protected boolean supportTimer() {
        return false;
    }

    public boolean isSupportRtBidding() {
        return false;
    }

    public String getLogString() {
        return " source=" + adSource + " seat=" + (mNetwork == null ? null : mNetwork.getCodeSeatId());
    }

    /** Starts loading through the network SDK. */
    public void loadAd() {
        loadStatus = 1;
        startLoad();
    }

    protected abstract void startLoad();

    public void destroyAd() {
        loaded = false;
    }

    protected TAdListener listener() {
        return requestBody == null ? null : requestBody.getAdListener();
    }

    public void adLoaded() {
        loaded = true;
        loadedAt = System.currentTimeMillis();
        loadStatus = 2;
        TAdListener l = listener();
        if (l != null) {
            l.onLoad(adSource);
        }
    }

    public void adFailedToLoad(TAdErrorCode errorCode) {
        loadStatus = 3;
        TAdListener l = listener();
        if (l != null) {
            l.onError(errorCode);
        }
    }

    public void onAdShowError(TAdErrorCode errorCode) {
        TAdListener l = listener();
        if (l != null) {
            l.onError(errorCode);
        }
    }

    public void adImpression() {
        TAdListener l = listener();
        if (l != null) {
            l.onShow(adSource);
        }
    }

    public void adClicked() {
        TAdListener l = listener();
        if (l != null) {
            l.onClicked(adSource);
        }
    }

    public void adClosed() {
        TAdListener l = listener();
        if (l != null) {
            l.onClosed(adSource);
        }
    }

    public void onReward() {
        TAdListener l = listener();
        if (l != null) {
            l.onRewarded();
        }
    }
}
