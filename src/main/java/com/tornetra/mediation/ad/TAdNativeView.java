package com.tornetra.mediation.ad;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Container a native ad is bound into (part of the plain ad mediation stand-in, see TBaseAd).
 */
public class TAdNativeView extends FrameLayout {
    public TAdNativeView(Context context) {
        super(context);
    }

    /** Drops the bound ad views. */
    public void release() {
        removeAllViews();
    }
}
