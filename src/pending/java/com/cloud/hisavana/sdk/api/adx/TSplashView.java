/*
 * A splash ad view that places an inner full-size RelativeLayout inside itself and gives that
 * container, not itself, to an AdController. All public calls forward to the controller, which
 * loads into and displays within the container. Callers set the placement id, listener and other
 * options, call loadAd, then show once isReady is true, and call destroy when done.
 */
package com.cloud.hisavana.sdk.api.adx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import listener.AdListener2;

import listener.SkipListener;

import request.AdRequest;

import com.cloud.hisavana.sdk.ads.splash.AdController;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;
import com.cloud.sdk.commonutil.util.Preconditions;

import java.util.Map;

public class TSplashView extends RelativeLayout {
    /**
     * The layout the ad is drawn into; it is this view's only child added here and fills it
     * completely.
     */
    private final RelativeLayout container;
    protected final AdController adController;

    public TSplashView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Inflation path: no attributes are read, so the controller starts with an empty placement id
     * and setPlacementId must supply the real one before loading.
     */
    public TSplashView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // getContext() returns the context handed to super, so the container shares this view's
        // context.
        this.container = new RelativeLayout(getContext());
        // The container fills this view in both directions.
        addView(this.container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The controller is built only after the container is attached, so it receives a layout
        // already sized to this view.
        this.adController = new AdController(context, this.container, "");
    }

    /**
     * 构建广告加载组件
     *
     * @param context
     * @param placementId 广告位 Id
     */
    public TSplashView(Context context, String placementId) {
        // No attribute set is passed because this path takes the placement id as an argument.
        super(context, null);
        container = new RelativeLayout(getContext());
        addView(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        adController = new AdController(context, container, placementId);
    }

    /**
     * 设置广告监听器
     *
     * @param splashAdListener
     */
    public void setListener(AdListener2 splashAdListener) {
        adController.setListener(splashAdListener);
    }

    /**
     * 设置广告位
     *
     * @param placementId
     */
    public void setPlacementId(String placementId) {
        adController.setPlacementId(placementId);
    }

    public void setBidding(boolean isBidding) {
        adController.setBidding(isBidding);
    }

    public void setAdLoadScenes(String gameName, String gameScene, Map<String, Object> extInfo) {
        adController.setGameInfo(gameName, gameScene, extInfo);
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
     * 配置自定义logo
     *
     * @param view 自定义logo
     */
    public void setLogoLayout(View view) {
        // The given view is handed to the controller as the logo.
        adController.setLogoLayout(view);
    }

    /**
     * 加载广告,不带竞价信息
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
     * 显示广告
     */
    public void show() {
        // The controller's show is reached only after Preconditions.check() returns normally.
        Preconditions.check();
        adController.show();
    }

    /**
     * 获取广告状态
     *
     * @return
     * @deprecated {@link #isReady()}
     */
    @Deprecated
    public int getAdStatus() {
        // 0 when ready, -1 otherwise; readiness comes from isReady, which already treats a missing
        // controller as not ready.
        return !isReady() ? -1 : 0;
    }

    public boolean isReady() {
        // Yields false instead of calling through when there is no controller.
        return adController != null ? adController.isReady() : false;
    }

    /**
     * 设置跳过监听
     */
    public void setSkipListener(SkipListener skipListener) {
        // The skip listener is passed to the controller alongside the main listener.
        adController.setSkipListener(skipListener);
    }

    public void setRequest(AdRequest adRequest) {
        adController.setAdConfig(adRequest);
    }

    /**
     * 销毁资源
     */
    public void destroy() {
        adController.destroy();
    }

    public AdRequest getRequest() {
        return adController.getAdConfig();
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

    /*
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
     * 获取广告竞价价格
     *
     * @return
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
}
