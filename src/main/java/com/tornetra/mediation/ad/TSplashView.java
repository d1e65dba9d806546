package com.tornetra.mediation.ad;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Container a splash ad is shown in (part of the plain ad mediation stand-in, see TBaseAd).
 */
public class TSplashView extends FrameLayout {
    public TSplashView(Context context) {
        super(context);
    }
}
