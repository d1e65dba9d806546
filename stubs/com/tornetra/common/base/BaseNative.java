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

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNative extends BaseAd {
    private int choicesPosition;
    protected int mAdCount = 1;
    protected String adSeatType;
    /** Ad type code handed to the native infos this request builds. */
    protected int mAdt;
    /** Ads collected by the current request. */
    protected final List<TAdNativeInfo> mNatives = new ArrayList<>();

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
        return mAdCount;
    }

    public void setAdCount(int adCount) {
        this.mAdCount = adCount;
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

    /** 0 when the ad may be shown; otherwise why not: no ad (1), or neither icon nor image (2). */
    protected int filter(TAdNativeInfo info) {
        if (info == null) {
            return FILTER_NO_AD;
        }
        boolean hasIcon = info.getIcon() != null;
        boolean hasImage = info.getImageList() != null && !info.getImageList().isEmpty();
        return hasIcon || hasImage ? 0 : FILTER_NO_MATERIAL;
    }

    public static final int FILTER_NO_AD = 1;
    public static final int FILTER_NO_MATERIAL = 2;

    /** Marks the moment the ad is bound for showing. */
    protected void logTrigerShow(AdNativeInfo adBean) {
        if (adBean != null) {
            adBean.setTriggerTs(System.currentTimeMillis());
        }
    }

    protected void post(Handler handler, Runnable runnable) {
        if (handler != null && runnable != null) {
            handler.post(runnable);
        }
    }
}
