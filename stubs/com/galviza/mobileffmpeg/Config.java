// Stand-in for mobile-ffmpeg (the app ships a renamed copy under com.galviza.mobileffmpeg; not served by any
// registry). The native engine is not rebuilt: each command is handed to the machine's `ffmpeg` program (Debian's
// package) and answers its real return code; media is probed with `ffprobe`.
// Config keeps the statistics callback, the last progress and the last output, as the engine's callers set and
// reset them.
package com.galviza.mobileffmpeg;

public class Config {
    private static StatisticsCallback statisticsCallback;
    private static Statistics lastStatistics = new Statistics();
    private static String lastCommandOutput = "";

    private Config() {
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void resetStatistics() {
        lastStatistics = new Statistics();
    }

    public static Statistics getLastReceivedStatistics() {
        return lastStatistics;
    }

    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    static void setLastCommandOutput(String output) {
        lastCommandOutput = output;
    }

    // Keeps a running command's progress and hands it to the enabled callback.
    static void receiveStatistics(Statistics statistics) {
        lastStatistics = statistics;
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(statistics);
        }
    }
}
