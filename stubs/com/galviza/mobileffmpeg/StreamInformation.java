// Stand-in for mobile-ffmpeg (the app ships a renamed copy under com.galviza.mobileffmpeg; not served by any
// registry). The native engine is not rebuilt: each command is handed to the machine's `ffmpeg` program (Debian's
// package) and answers its real return code; media is probed with `ffprobe`.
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
