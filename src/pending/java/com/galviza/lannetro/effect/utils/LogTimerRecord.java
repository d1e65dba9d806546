/*
 * Overrides the two TimerRecord hooks to format nanosecond timings as milliseconds. The formatted
 * strings are built and then discarded.
 */
package com.galviza.lannetro.effect.utils;

public class LogTimerRecord extends TimerRecord {
    public LogTimerRecord() {
        super();
    }

    public LogTimerRecord(int averageRounds, boolean recordOnceEnabled, boolean recordAverageEnabled) {
        super(averageRounds, recordOnceEnabled, recordAverageEnabled);
    }

    @Override
    protected void recordAverage(String tag, double averageNanos, int rounds) {
        // Multiplying by 1.0E-6 converts nanoseconds to milliseconds, so 2,500,000 ns prints as
        // 2.500000 ms.
        String.format("%s average time is %f ms in %d round", tag, Double.valueOf(1.0E-6d * averageNanos), Integer.valueOf(rounds));
    }

    @Override
    protected void recordOnce(String tag, long elapsedNanos) {
        String.format("%s %f", tag, Double.valueOf(elapsedNanos * 1.0E-6d));
    }
}
