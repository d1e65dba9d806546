// Stand-in for mobile-ffmpeg (the app ships a renamed copy under com.galviza.mobileffmpeg; not served by any
// registry). The native engine is not rebuilt: each command is handed to the machine's `ffmpeg` program (Debian's
// package) and answers its real return code; media is probed with `ffprobe`.
// MediaInformation is what a probe would report: duration in ms and the streams.
package com.galviza.mobileffmpeg;

import java.util.ArrayList;
import java.util.List;

public class MediaInformation {
    private Long duration;
    private final List<StreamInformation> streams = new ArrayList<>();

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }

    public void addStream(StreamInformation stream) {
        streams.add(stream);
    }
}
