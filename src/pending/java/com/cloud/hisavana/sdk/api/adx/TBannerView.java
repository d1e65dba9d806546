/*
 * A banner ad view that reads its placement id from layout attributes or takes it directly, then
 * builds one BannerAdController bound to itself. Every public method forwards to that controller,
 * so listener, request, bidding and scene settings made here only take effect inside the
 * controller. Callers normally configure the view, call loadAd, check isReady or isLoaded, then
 * call show, and release it with destroy.
 */
package com.cloud.hisavana.sdk.api.adx;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cloud.hisavana.sdk.data.bean.response.BidInfo;

import listener.AdListener2;

import request.AdRequest;

import logging.AdLog;

import res.AdStyleable;

import banner.BannerAdController;

import java.util.Map;

/**
 * Banner 广告加载入口类
 */
public class TBannerView extends RelativeLayout {
    /**
     * Created once in each constructor with this view as its host; all loading, readiness, pricing
     * and offline state live here, not in the view.
     */
    protected final BannerAdController adController;

    public TBannerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Inflation path: the placement id comes from the AdBannerView styleable set, and stays null
     * when the layout does not give it, in which case setPlacementId can supply it later.
     */
    public TBannerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, AdStyleable.AdBannerView);
        String placementId = null;
        // Only attributes actually present in the layout are visited, so a layout that sets just
        // placementId runs this loop once.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int index = typedArray.getIndex(i);
            if (index == AdStyleable.AdBannerView_placementId) {
                placementId = typedArray.getString(index);
            }
        }
        // Logs whenever any attribute of the styleable set was given, even if placementId itself
        // was absent, in which case it logs "placementId=null".
        if (typedArray.getIndexCount() > 0) {
            AdLog.getInstance().d("ssp", "placementId=" + placementId);
        }
        // The TypedArray must not be read after recycle(). The id is already copied into placementId
        // at this point.
        typedArray.recycle();
        // Built after recycle because it only needs the copied id string, not the TypedArray.
        this.adController = new BannerAdController(context, this, placementId);
    }

    /**
     * 构造广告加载组件
     *
     * @param context
     * @param placementId 广告位 id
     */
    public TBannerView(Context context, String placementId) {
        // Code path: the caller gives the id directly, with no layout attributes involved.
        super(context);
        adController = new BannerAdController(context, this, placementId);
    }

    /**
     * 设置广告监听器
     *
     * @param adListener
     */
    public void setListener(AdListener2 adListener) {
        // Returns quietly rather than throwing when there is no controller; several other setters
        // below carry no such check.
        if (adController == null) {
            return;
        }
        adController.setListener(adListener);
    }

    /*
     * 设置是否为离线广告
     *
     * @param isOfflineAd
     */
    public void setOfflineAd(boolean isOffline) {
        if (adController == null) {
            return;
        }
        // The flag is passed unchanged: setOfflineAd(true) calls setIgnoreCache(true).
        adController.setIgnoreCache(isOffline);
    }

    /**
     * 设置广告位id
     *
     * @param placementId
     */
    public void setPlacementId(String placementId) {
        if (adController == null) {
            return;
        }
        adController.setPlacementId(placementId);
    }

    /* 获取广告广告竞价价格
     *
     * @return 广告价格
     */
    public double getBidPrice() {
        return adController.getBidPrice();
    }

    /**
     * 广告数据信息对象
     *
     * @return
     */
    public Map<String, Object> getExtInfo() {
        return adController.getExtInfo();
    }

    /**
     * 加载广告，不带竞价信息
     */
    public void loadAd() {
        adController.loadAd();
    }

    /**
     * 加载广告，带入竞价信息
     *
     * @param bidInfo
     */
    public void loadAd(BidInfo bidInfo) {
        if (adController != null) {
            adController.loadAd(bidInfo);
        }
    }

    /**
     * 获取广告状态
     *
     * @return
     * @deprecated {@link #isReady()}
     */
    @Deprecated
    public int getAdStatus() {
        // Maps readiness to the old integer codes: 0 when the controller reports ready, -1
        // otherwise, including when there is no controller.
        return (adController == null || !isReady()) ? -1 : 0;
    }

    public boolean isReady() {
        return adController.isReady();
    }

    public void show() {
        // Showing is done by the controller's loadOfflineAd, not by a separate display call.
        adController.loadOfflineAd();
    }

    public void setRequest(AdRequest adRequest) {
        // The request object is stored as the controller's ad config and read back by getRequest.
        adController.setAdConfig(adRequest);
    }

    /**
     * 获取负载广告信息
     *
     * @return
     */
    public AdRequest getRequest() {
        return adController.getAdConfig();
    }

    /**
     * bidding 模式
     *
     * @param isBidding
     */
    public void setBidding(boolean isBidding) {
        adController.setBidding(isBidding);
    }

    public void setAdLoadScenes(String gameName, String gameScene, Map<String, Object> extInfo) {
        // Stored as game info on the controller; getGameName and getGameScene return the name and
        // scene given here.
        adController.setGameInfo(gameName, gameScene, extInfo);
    }

    /**
     * 获取广告填充类型
     *
     * @return fillAdType
     */
    public int getFillAdType() {
        // The fill type is the controller's offline-ad flag, so it relates to isOfflineAd and
        // setOfflineAd.
        return adController.getOfflineAdFlag();
    }

    /**
     * 是否是离线广告
     *
     * @return isOfflineAd
     */
    public boolean isOfflineAd() {
        if (adController == null) {
            return false;
        }
        return adController.isOfflineAd();
    }

    /**
     * 获取游戏名称
     *
     * @return gameName
     */
    public String getGameName() {
        return adController.getGameName();
    }

    /**
     * 获取游戏场景
     *
     * @return gameScene
     */
    public String getGameScene() {
        return adController.getGameScene();
    }

    /**
     * 广告是否有效
     *
     * @return
     */
    public boolean isAdValid() {
        return adController.isAdValid();
    }

    /**
     * 是否加载、缓存过广告
     *
     * @return
     */
    public boolean isLoaded() {
        return adController.isLoaded();
    }

    /**
     * 销毁资源
     */
    public void destroy() {
        // Releases the controller's resources; the view keeps the same controller afterwards.
        adController.destroy();
    }

}
