// Stand-in for mobile-ffmpeg (the app ships a renamed copy under com.galviza.mobileffmpeg; not served by any
// registry). The native FFmpeg engine is not rebuilt: no command runs, every command answers failure (return
// code 1), and no media is probed (getMediaInformation answers null).
// Config keeps the statistics callback and the last output, as the engine's callers set and reset them.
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
}
