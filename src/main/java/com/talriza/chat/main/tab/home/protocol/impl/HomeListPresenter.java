/*
 * Loads the start popup ad through AdConfigHelper and hands its first content item, as a
 * PdbAdInfo, to the attached view. Results with a source type other than 1, or with empty content,
 * are dropped. The start and error callbacks do nothing.
 */
package com.talriza.chat.main.tab.home.protocol.impl;

import com.tn.libad.AdInfo2;
import com.tn.libad.AdListener2;
import com.tn.libad.impl.pdb.room.PdbAdInfo;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.room.ad.AdConfigHelper;

import ads.AdInfoCallback;

public class HomeListPresenter extends BasePresenter<AdInfoCallback> {
    public void loadAd() {
        AdConfigHelper.getInstance().loadStartPopupAd(VshowApplication.getInstance(), new AdListener2() {
            @Override
            public void onAdLoaded(AdInfo2 adInfo2) {
                if (adInfo2.getAdSourceType() != 1 || adInfo2.getContent().isEmpty()) {
                    return;
                }

                // Source type 1 content is cast to PdbAdInfo here, and only its first item is
                // used.
                PdbAdInfo adInfo = (PdbAdInfo) adInfo2.getContent().get(0);
                // The view is null-checked because it may be gone by the time the ad finishes
                // loading.
                AdInfoCallback callback = getView();
                if (callback != null) {
                    callback.onAdInfo(adInfo);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(int errorCode, String msg) {

            }
        });
    }
}
