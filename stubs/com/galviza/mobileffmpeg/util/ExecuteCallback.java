// Stand-in for mobile-ffmpeg (the app ships a renamed copy under com.galviza.mobileffmpeg; not served by any
// registry). The native FFmpeg engine is not rebuilt: no command runs, every command answers failure (return
// code 1), and no media is probed (getMediaInformation answers null).
package com.galviza.mobileffmpeg.util;

public interface ExecuteCallback {
    void apply(int returnCode, String message);
}
