// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): a rewarded video ad: loadAd() runs initVideo() then onVideoStartLoad();
// showVideo(activity) runs onVideoShow() with the activity as context.
package com.tornetra.common.base;

import android.app.Activity;
import android.content.Context;

import com.tornetra.common.bean.Network;

import java.lang.ref.WeakReference;

public abstract class BaseVideo extends BaseAd {
    protected BaseVideo(Context context, Network network) {
        super(context, network);
    }

    protected abstract void initVideo();

    protected abstract void onVideoStartLoad();

    protected abstract void onVideoShow();

    @Override
    protected void startLoad() {
        initVideo();
        onVideoStartLoad();
    }

    public void showVideo(Activity activity) {
        if (activity != null) {
            mContext = new WeakReference<>(activity);
        }
        onVideoShow();
    }
}
