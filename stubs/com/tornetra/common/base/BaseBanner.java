// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): a banner ad: loadAd() runs onBannerLoad(); show() runs
// showBanner(); the banner view comes from getBanner(); destroyAd() runs onBannerDestroy().
package com.tornetra.common.base;

import android.content.Context;
import android.view.View;

import com.tornetra.common.bean.Network;

public abstract class BaseBanner extends BaseAd {
    protected BaseBanner(Context context, Network network) {
        super(context, network);
    }

    protected abstract void onBannerLoad();

    protected abstract void showBanner();

    protected abstract View getBanner();

    protected abstract void onBannerDestroy();

    @Override
    protected void startLoad() {
        onBannerLoad();
    }

    public void show() {
        showBanner();
    }

    public View getBannerView() {
        return getBanner();
    }

    @Override
    public void destroyAd() {
        onBannerDestroy();
        super.destroyAd();
    }
}
