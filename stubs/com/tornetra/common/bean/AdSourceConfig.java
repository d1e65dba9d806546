// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): how an ad source is started (debug build, test device) and
// where it posts callbacks.
package com.tornetra.common.bean;

import android.os.Handler;
import android.os.Looper;

public class AdSourceConfig {
    /** The main-thread handler ad sources post their callbacks to. */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public boolean isDebug;
    public boolean testDevice;
}
