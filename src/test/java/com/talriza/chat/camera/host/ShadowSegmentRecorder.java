package com.talriza.chat.camera.host;

import android.os.SystemClock;

import com.galviza.lannetro.media.audio.AudioParams;
import com.galviza.lannetro.media.listener.OnRecordStateListener;
import com.galviza.lannetro.media.model.SpeedMode;
import com.galviza.lannetro.media.recoder.MediaRecorder;
import com.galviza.lannetro.media.recoder.MediaType;
import com.galviza.lannetro.media.recoder.RecordInfo;
import com.galviza.lannetro.media.video.VideoParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the segment encoder under Robolectric: the recorder's MediaRecorder draws each preview texture into a
 * MediaCodec input surface through EGL and records the microphone through AudioRecord, which a JVM host cannot do.
 * This shadow keeps the recorder's contract with CameraDisplayImpl: startRecord reports the start, each frame the
 * recorded video time (microseconds, the looper clock's time since the start divided by the speed), and stopRecord
 * writes the segment's file with ffmpeg as a real MP4 of that length (one solid red picture at the video size, 30 fps
 * H.264, and a silent AAC track when audio is on), then reports the video and audio RecordInfo.
 */
@Implements(MediaRecorder.class)
public class ShadowSegmentRecorder {
    private String path;
    private OnRecordStateListener listener;
    private boolean audio = true;
    private boolean recording;
    private long startMs;
    private VideoParams video;

    @Implementation
    protected void __constructor__(String path, OnRecordStateListener listener) {
        this.path = path;
        this.listener = listener;
    }

    @Implementation
    protected void setEnableAudio(boolean enable) {
        audio = enable;
    }

    @Implementation
    protected boolean enableAudio() {
        return audio;
    }

    @Implementation
    protected boolean isRecording() {
        return recording;
    }

    @Implementation
    protected void startRecord(VideoParams videoParams, AudioParams audioParams) {
        if (recording) {
            return;
        }
        video = videoParams;
        startMs = SystemClock.uptimeMillis();
        recording = true;
        if (listener != null) {
            listener.onRecordStart();
        }
    }

    private long elapsedUs() {
        return (SystemClock.uptimeMillis() - startMs) * 1000;
    }

    private long videoUs() {
        SpeedMode mode = video == null ? null : video.getSpeedMode();
        return (long) (elapsedUs() / (mode != null ? mode.getSpeed() : 1f));
    }

    @Implementation
    protected void frameAvailable(int textureId, long timestampNs) {
        if (recording && listener != null) {
            listener.onRecording(videoUs());
        }
    }

    @Implementation
    protected void stopRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        long videoUs = videoUs();
        long audioUs = elapsedUs();
        if (!write(videoUs)) {
            if (listener != null) {
                listener.onRecordFailed();
            }
            return;
        }
        if (listener != null) {
            if (audio) {
                listener.onRecordFinish(new RecordInfo(path, MediaType.AUDIO, audioUs));
            }
            listener.onRecordFinish(new RecordInfo(path, MediaType.VIDEO, videoUs));
        }
    }

    @Implementation
    protected void release() {
        stopRecord();
    }

    private boolean write(long us) {
        if (us <= 0) {
            return true;
        }
        int w = video != null && video.getVideoWidth() > 0 ? video.getVideoWidth() / 2 * 2 : 720;
        int h = video != null && video.getVideoHeight() > 0 ? video.getVideoHeight() / 2 * 2 : 1280;
        String seconds = String.format(Locale.ROOT, "%.3f", us / 1e6);
        File out = new File(path);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of("ffmpeg", "-nostdin", "-v", "error", "-y",
                "-f", "lavfi", "-i", "color=c=red:s=" + w + "x" + h + ":r=30:d=" + seconds));
        if (audio) {
            command.addAll(java.util.List.of("-f", "lavfi", "-t", seconds, "-i", "anullsrc=r=44100:cl=mono", "-c:a", "aac"));
        }
        command.addAll(java.util.List.of("-c:v", "libx264", "-pix_fmt", "yuv420p", "-t", seconds, "-f", "mp4", path));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return process.waitFor() == 0 && out.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
