// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): a splash (app-open) ad: loadAd() runs onSplashStartLoad(); show() runs
// onSplashShow(); its view comes from getSplash().
package com.tornetra.common.base;

import android.content.Context;
import android.view.View;

import com.tornetra.common.bean.Network;

public abstract class BaseSplash extends BaseAd {
    private int orientation;

    protected BaseSplash(Context context, Network network) {
        super(context, network);
    }

    protected abstract void onSplashStartLoad();

    protected abstract void onSplashShow();

    protected abstract View getSplash();

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    protected void startLoad() {
        onSplashStartLoad();
    }

    public void show() {
        onSplashShow();
    }

    public View getSplashView() {
        return getSplash();
    }

    /** The splash is over (shown and closed, or nothing to show): the listener hears it closed. */
    protected void onTimeReach() {
        adClosed();
    }

    /** The user skipped the splash. */
    protected void onSkipClick() {
        adClosed();
    }
}
