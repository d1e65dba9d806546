// Stand-in for mobile-ffmpeg (the app ships a renamed copy under com.galviza.mobileffmpeg; not served by any
// registry). The native engine is not rebuilt: each command is handed to the machine's `ffmpeg` program (Debian's
// package) and answers its real return code; media is probed with `ffprobe`.
// Pair is the library's plain two-value holder.
package com.galviza.mobileffmpeg.util;

public class Pair<F, S> {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }
}
