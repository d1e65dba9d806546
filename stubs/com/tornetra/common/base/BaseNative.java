// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): a native ad request for adCount ads: loadAd() runs initNative() then
// onNativeAdStartLoad(); adLoaded(list) hands the filled TAdNativeInfo list to the listener.
package com.tornetra.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tornetra.common.bean.AdNativeInfo;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdNativeInfo;
import com.tornetra.common.interfacz.TAdListener;

import java.util.List;

public abstract class BaseNative extends BaseAd {
    private int choicesPosition;
    private int adCount = 1;
    private String adSeatType;

    protected BaseNative(Context context, Network network) {
        super(context, network);
    }

    protected BaseNative(Context context, Network network, int ttl) {
        super(context, network);
        setTtl(ttl);
    }

    protected abstract void initNative();

    protected abstract void onNativeAdStartLoad();

    protected boolean isNativeBanner() {
        return false;
    }

    @Override
    protected void startLoad() {
        initNative();
        onNativeAdStartLoad();
    }

    public int getChoicesPosition() {
        return choicesPosition;
    }

    public void setChoicesPosition(int position) {
        this.choicesPosition = position;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public String getAdSeatType() {
        return adSeatType;
    }

    public void setAdSeatType(String adSeatType) {
        this.adSeatType = adSeatType;
    }

    public void registerViewForInteraction(ViewGroup adContainer, List<View> clickViews, AdNativeInfo adBean) {
    }

    public void unregisterView(AdNativeInfo adBean) {
    }

    public void adLoaded(List<? extends TAdNativeInfo> nativeInfos) {
        super.adLoaded();
        TAdListener l = listener();
        if (l != null) {
            l.onLoad(nativeInfos, getAdSource());
        }
    }
}
