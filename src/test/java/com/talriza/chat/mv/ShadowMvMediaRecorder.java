package com.talriza.chat.mv;

import android.content.Context;
import android.os.Handler;

import com.galviza.lannetro.mv.core.OnMvListener;
import com.galviza.lannetro.mv.core.OnRecordListener;
import com.galviza.lannetro.mv.recorder.MvMediaRecorder;
import com.galviza.lannetro.mv.utils.SDCardUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in of the MV renderer (com.galviza.lannetro.mv), which is not rebuilt: it draws a template's Lottie layers
 * over its merge.mp4 with GL on an EGL surface and encodes them with MediaCodec, none of which a JVM host has.
 * Under Robolectric this shadow of its recorder takes the same inputs and writes a real video with the machine's
 * ffmpeg, on the recorder's own thread: the template's size, frame rate and length from its data.json (w, h, fr,
 * ip, op), the chosen pictures or clips in order (a cropped clip from its crop's start), each for an equal share of the length, scaled into the frame
 * (no animation is drawn), and its bg.mp3, or in movie mode the chosen sound from its start to its end. It calls
 * the listeners as the renderer does: a missing data.json fails with -2, a missing sound with -4, an encoding
 * failure with -15; progress, then onSuccess(video, cover) and progress 100; the GL player's onPlayerPrepared when
 * a movie starts and onPlayerReleased on release. stopRecorder() cancels and deletes the output.
 */
@Implements(MvMediaRecorder.class)
public class ShadowMvMediaRecorder {
    @RealObject
    private MvMediaRecorder real;
    private volatile boolean stopped;
    private volatile Process running;
    private String output;

    @Implementation
    protected void startRecorder() {
        new Handler(real.getLooper()).post(this::render);
    }

    @Implementation
    protected void stopRecorder() {
        stopped = true;
        Process p = running;
        if (p != null) p.destroy();
        new Handler(real.getLooper()).post(() -> {
            if (output != null) new File(output).delete();
            release();
        });
    }

    @Implementation
    protected void release() {
        new Handler(real.getLooper()).post(() -> {
            OnMvListener player = field("onMvListener");
            if (Boolean.TRUE.equals(field("movieMode")) && player != null) player.onPlayerReleased();
            real.getLooper().quitSafely();
        });
    }

    private void render() {
        OnRecordListener listener = field("mOnRecordListener");
        String folder = field("mFolder");
        List<String> inputs = field("mBitmaps");
        boolean movie = Boolean.TRUE.equals(field("movieMode"));
        Context context = field("mContext");
        JsonObject data;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(new File(folder, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            fail(listener, -2);
            return;
        }
        String audio = movie ? field("musicPath") : folder + "bg.mp3";
        if (audio == null || !new File(audio).isFile()) {
            fail(listener, -4);
            return;
        }
        OnMvListener player = field("onMvListener");
        if (movie && player != null) player.onPlayerPrepared();
        int width = data.get("w").getAsInt();
        int height = data.get("h").getAsInt();
        double fps = data.get("fr").getAsDouble();
        double seconds = (data.get("op").getAsDouble() - data.get("ip").getAsDouble()) / fps;
        if (listener != null) listener.onProgress(0);

        output = SDCardUtil.getVideoPath(context);
        new File(output).getParentFile().mkdirs();
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-v", "error", "-y"));
        StringBuilder filter = new StringBuilder();
        List<String> pictures = inputs == null ? new ArrayList<>() : inputs;
        double share = seconds / Math.max(1, pictures.size());
        String frame = String.format(Locale.ROOT, "scale=%d:%d:force_original_aspect_ratio=decrease,"
            + "pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=%s,format=yuv420p", width, height, width, height, fps);
        for (int i = 0; i < pictures.size(); i++) {
            // a cropped clip is "path@~&start:end@corners" (ms), as the renderer's GLLayerComponent reads it
            String[] crop = pictures.get(i).split("@~&|@|:", 4);
            boolean clip = isClip(crop[0]);
            if (!clip) command.addAll(List.of("-loop", "1"));
            if (crop.length > 2) command.addAll(List.of("-ss", num(Long.parseLong(crop[1]) / 1000.0)));
            command.addAll(List.of("-t", num(share), "-i", crop[0]));
            filter.append(String.format(Locale.ROOT, "[%d:v]%s%s,trim=duration=%s,setpts=PTS-STARTPTS[v%d];",
                i, frame, clip ? ",tpad=stop_mode=clone:stop_duration=" + num(share) : "", num(share), i));
        }
        if (pictures.isEmpty()) {
            command.addAll(List.of("-f", "lavfi", "-i", String.format(Locale.ROOT, "color=black:s=%dx%d:r=%s:d=%s",
                width, height, num(fps), num(seconds))));
            filter.append("[0:v]null[v0];");
        }
        int videos = Math.max(1, pictures.size());
        for (int i = 0; i < videos; i++) filter.append("[v").append(i).append(']');
        filter.append("concat=n=").append(videos).append(":v=1:a=0[v]");
        long start = movie ? (Long) field("audioStartTime") : 0;
        long end = movie ? (Long) field("audioEndTime") : 0;
        command.addAll(List.of("-ss", num(start / 1000.0)));
        if (end > start) command.addAll(List.of("-t", num((end - start) / 1000.0)));
        command.addAll(List.of("-stream_loop", "-1", "-i", audio, "-filter_complex", filter.toString(),
            "-map", "[v]", "-map", videos + ":a", "-t", num(seconds), "-r", num(fps), "-c:v", "libx264",
            "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", output));
        if (listener != null) listener.onProgress(50);
        String cover = SDCardUtil.getImagePath(context);
        new File(cover).getParentFile().mkdirs();
        if (!run(command) || stopped
            || !run(List.of("ffmpeg", "-nostdin", "-v", "error", "-y", "-i", output, "-frames:v", "1", cover))) {
            if (!stopped) fail(listener, -15);
            return;
        }
        if (stopped) return;
        if (listener != null) {
            listener.onSuccess(output, cover);
            listener.onProgress(100);
        }
    }

    private boolean run(List<String> command) {
        try {
            running = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            return running.waitFor() == 0;
        } catch (Exception e) {
            return false;
        } finally {
            running = null;
        }
    }

    private static boolean isClip(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".mp4") || p.endsWith(".mov") || p.endsWith(".3gp") || p.endsWith(".mkv") || p.endsWith(".webm");
    }

    private static String num(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private void fail(OnRecordListener listener, int code) {
        if (listener != null) listener.onFailed(code);
    }

    private <T> T field(String name) {
        return ReflectionHelpers.getField(real, name);
    }
}
