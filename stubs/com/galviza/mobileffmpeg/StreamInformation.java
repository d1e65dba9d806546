// Stand-in for mobile-ffmpeg (the app ships a renamed copy under com.galviza.mobileffmpeg; not served by any
// registry). The native FFmpeg engine is not rebuilt: no command runs, every command answers failure (return
// code 1), and no media is probed (getMediaInformation answers null).
// StreamInformation is one probed stream; its type is "audio" or "video".
package com.galviza.mobileffmpeg;

public class StreamInformation {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
