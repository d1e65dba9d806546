package com.talriza.chat.camera.common.nature;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Times camera steps by name: begin (or track) marks the start of a step, end (or report) logs how
 * long it took since then. A report without a begin logs that the step happened.
 */
public final class NatureReporter {
    private static final String TAG = "NatureReporter";
    private static final Map<String, Long> START_TIMES = new HashMap<>();

    private NatureReporter() {
    }

    public static synchronized void begin(String step) {
        START_TIMES.put(step, SystemClock.elapsedRealtime());
    }

    public static void track(String step) {
        begin(step);
    }

    public static synchronized void end(String step) {
        Long start = START_TIMES.remove(step);
        if (start == null) {
            Log.i(TAG, step);
        } else {
            Log.i(TAG, step + " " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static void report(String step) {
        end(step);
    }
}
