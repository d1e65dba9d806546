/*
 * Loads ads of request type 3 through an AdxLoader flow controller and keeps the first ad returned
 * in adBean. That ad is then either reported for bidding or loaded and shown through an
 * AdDisplayHelper. The flags loading, loaded, shown and bidding come from the base class and
 * decide which path is taken. A load starts from isCacheValid, its results arrive in onAdsLoaded,
 * and tryShow displays the ad once it is loaded.
 */
package ads.platform;

import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.sdk.commonutil.util.Preconditions;

import java.util.List;

import app.ads2.BaseAdLoader;
import ads.load.AdxLoader;
import adlog.AdLog;

public class PlatformAdLoader extends BaseAdLoader {
    private final AdDisplayHelper displayHelper;
    private AdsDTO adBean = null;
    private final AdxLoader flowController;
    public PlatformAdLoader(String codeSeatId) {
        // The type 3 given here and to AdxLoader matches getRequestType. The listener is the
        // inherited interimAdListener, which passes loads back into this loader.
        super(3, codeSeatId);
        flowController = new AdxLoader(codeSeatId, 3);
        flowController.setListener(interimAdListener);
        displayHelper = new AdDisplayHelper(this);
    }

    @Override
    protected boolean isCacheValid() {
        // This call starts a load through the flow controller rather than checking a cache. Its
        // result is stored in the inherited loading flag and also returned.
        loading =
                flowController.loadAd(placementId, adCount, triggerId, gameName, gameScene, extInfo);
        return loading;
    }

    @Override
    public void destroy() {
        // Teardown runs inside a Preconditions.d callback in a fixed order: the flow controller
        // first, then the base loader, then the display helper.
        Preconditions.d(new Preconditions.a_2() {
            @Override
            public void onRun() {
                flowController.destroy();
                PlatformAdLoader.super.destroy();
                displayHelper.release();
            }
        });
    }

    @Override
    protected AdsDTO getCurrentAd() {
        return adBean;
    }

    @Override
    public int getRequestType() {
        return 3;
    }

    public void setAdUnitId(String adUnitId) {
        // Both the base field and the flow controller are updated, so later loads use the new id.
        this.codeSeatId = adUnitId;
        flowController.setPmid(adUnitId);
    }

    /**
     * 判断广告是否有效
     */
    public boolean isAdValid() {
        return com.cloud.hisavana.sdk.api.config.a_2.a(adBean);
    }

    public double getPrice() {
        // With no ad held, the price is 0.0.
        if (adBean != null) {
            return adBean.getFirstPrice();
        }
        return 0.0;
    }

    AdsDTO getBeanInternal() {
        return adBean;
    }

    /**
     * Shows the loaded ad if it is still valid and has not been shown yet.
     */
    public void tryShow() {
        Preconditions.a();
        if (adBean == null) {
            AdLog.getInstance().d("ssp", "adBean = null");
            return;
        }
        // Each check returns early, so an ad is shown only when it is held, valid, not yet shown
        // and loaded.
        if (!isAdValid() || shown) {
            AdLog.getInstance().d("ssp", "ad not condition to use");
            return;
        }
        if (loaded) {
            displayHelper.show();
        }
    }

    public boolean isReady() {
        return loaded;
    }

    @Override
    public void onBidPrice(double price) {
        // A bid price that arrives while no ad is held is dropped.
        if (adBean != null) {
            adBean.setSecondPrice(price);
        }
    }

    @Override
    protected void onAdsLoaded(List<AdsDTO> ads) {
        // A null or empty list leaves adBean unchanged. If no earlier ad is held either, the flow
        // stops below.
        if (ads != null && ads.size() > 0) {
            adBean = ads.get(0);
        }
        if (adBean == null) {
            AdLog.getInstance().d("ssp", "mAdBean is null,terminate flow");
            return;
        }
        AdLog.getInstance().d("ssp", "loadPlatformAd on start load ad ");
        if (bidding) {
            // When bidding, the ad is reported for the bid instead of being loaded for display.
            // When the list is empty, the older adBean that is still held is reported.
            reportBid(adBean);
        } else {
            displayHelper.loadAd();
        }
    }
}
