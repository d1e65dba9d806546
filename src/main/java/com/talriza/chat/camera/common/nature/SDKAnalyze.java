/*
 * Defines a Ticker runnable that, on each run, calls a static hook with its SDKAnalyze instance
 * and then reposts itself to that instance's Handler.
 */
package com.talriza.chat.camera.common.nature;

import android.os.Handler;

/**
 * Static helpers that its Ticker calls on each one-second tick.
 */
public class SDKAnalyze {
    static void access$2700(SDKAnalyze analyze) {
        throw null;
    }

    static Handler access$2800(SDKAnalyze analyze) {
        throw null;
    }

    static class Ticker implements Runnable {
        SDKAnalyze analyze;

        Ticker(SDKAnalyze analyze) {
            this.analyze = analyze;
        }

        @Override
        public void run() {
            SDKAnalyze.access$2700(this.analyze);
            // Reposting itself with a 1000 ms delay turns the single run into a repeating
            // one-second loop.
            SDKAnalyze.access$2800(this.analyze).postDelayed(this, 1000L);
        }
    }
}
