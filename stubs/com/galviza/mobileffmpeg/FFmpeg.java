// Stand-in for mobile-ffmpeg (the app ships a renamed copy under com.galviza.mobileffmpeg; not served by any
// registry). The native FFmpeg engine is not rebuilt: no command runs, every command answers failure (return
// code 1), and no media is probed (getMediaInformation answers null).
package com.galviza.mobileffmpeg;

public class FFmpeg {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_FAILURE = 1;
    public static final int RETURN_CODE_CANCEL = 255;

    private FFmpeg() {
    }

    public static int execute(String[] arguments) {
        Config.setLastCommandOutput("ffmpeg engine not available");
        return RETURN_CODE_FAILURE;
    }

    public static int execute(String command) {
        return execute(command.split(" "));
    }

    public static void cancel() {
    }

    public static MediaInformation getMediaInformation(String path) {
        return null;
    }

    public static MediaInformation getMediaInformation(String path, long timeout) {
        return getMediaInformation(path);
    }
}
