package com.talriza.chat.camera.common.nature;

import android.os.Handler;

/**
 * Static helpers that SDKAnalyze$1 calls on each one-second tick.
 */
public class SDKAnalyze {
    static void access$2700(SDKAnalyze analyze) {
        throw null;
    }

    static Handler access$2800(SDKAnalyze analyze) {
        throw null;
    }
}
