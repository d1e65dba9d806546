// Stand-in for the Tornetra mediation SDK's AdMob channel check (vendor module, not in the tree, not served):
// checkAndInit starts the (stand-in) Mobile Ads SDK and hands the listener on; the SDK never fills.
package com.tornetra.admoblibrary.check;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class ExistsCheck {
    public static void checkAndInit(Context context, OnInitializationCompleteListener listener) {
        // With a null context the listener is never called, like the Fan channel's initFan.
        if (context == null) {
            return;
        }
        MobileAds.initialize(context.getApplicationContext() != null ? context.getApplicationContext() : context, listener);
    }
}
