/*
 * Records elapsed milliseconds since start() into a static buffer, each logEnd appending "end:
 * tag:ms" with no separator; start resets both the clock and the buffer.
 */
package com.talriza.chat.utils;

public class TimingLog {
    private static long startTime;
    private static StringBuffer log = new StringBuffer();

    public static void logEnd(String tag) {
        // Without a prior start() call, startTime is 0, so the duration equals the current epoch
        // milliseconds.
        long duration = System.currentTimeMillis() - startTime;
        log.append("end: " + tag + ":" + duration);
    }

    public static void start() {
        startTime = System.currentTimeMillis();
        log.setLength(0);
    }
}
