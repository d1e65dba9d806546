package com.talriza.chat.camera

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.video.clip.EditorPlayerViewModel
import app.video.clip.RatioCanvasViewModel
import com.galviza.LannetroEditorConfig
import com.google.gson.Gson
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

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

/** The project the editor saves in the background (once it holds its output size) and names in the publish page's [publish]. */
fun savedProject(publish: Intent): LannetroEditorConfig {
    val file = File(publish.getStringExtra("project_json_path")!!)
    val end = System.currentTimeMillis() + 60_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        runCatching { Gson().fromJson(file.readText(), LannetroEditorConfig::class.java) }.getOrNull()?.takeIf { it.outputWidth > 0 }?.let { return it }
        Thread.sleep(50)
    }
    error("no saved project in $file")
}

/** The editor is made (on Rx's io thread) and knows its output size (measured on a worker): before that its "next"
 *  does nothing or saves a project without its size. */
fun editorReady(editor: EditorActivity): Boolean =
    ViewModelProvider(editor)[EditorPlayerViewModel::class.java].editor.let { it != null && it.currentWindowIndex >= 0 } &&
        ViewModelProvider(editor)[RatioCanvasViewModel::class.java].videoSizeLive.value != null
