package com.talriza.chat.camera

/** Runs the machine's ffmpeg quietly (test media are made with it) and checks that it succeeded. */
fun ffmpeg(vararg args: String) {
    val process = ProcessBuilder(listOf("ffmpeg", "-nostdin", "-v", "error", "-y") + args).inheritIO().start()
    check(process.waitFor() == 0) { "ffmpeg failed: ${args.joinToString(" ")}" }
}

/** An AAC file's length in seconds, counted in its frames of 1024 samples (0 while it holds no stream). */
fun aacSeconds(path: String): Double =
    ProcessBuilder("ffprobe", "-v", "error", "-count_packets", "-show_entries", "stream=sample_rate,nb_read_packets",
        "-of", "default=noprint_wrappers=1:nokey=1", path).start().inputStream.bufferedReader().readLines()
        .let { if (it.size < 2) 0.0 else it[1].toDouble() * 1024 / it[0].toDouble() }
