/*
 * Runs a Transcoder job as one ffmpeg process on a single background thread and reports back
 * through the options' listener. run() reads each video source's format with MediaExtractor and
 * lets the options' video strategy and validator decide whether and at what size to transcode. It
 * then builds one filter graph that scales, pads and concatenates the videos and concatenates the
 * audios. The source files and the output file are found by reflection. path() reads a source's
 * private field, and output() finds the sink's MediaMuxer and asks its ShadowMediaMuxer for the
 * path that muxer was opened on.
 */
package com.talriza.chat.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;

import com.galviza.mctranscoder.source.LannetroFilterDataSource;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.TranscoderOptions;
import com.otaliastudios.transcoder.common.TrackStatus;
import com.otaliastudios.transcoder.source.DataSource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The transcoder library decodes, draws (OpenGL) and encodes frames through MediaCodec and EGL, which a JVM host
 * lacks. Under Robolectric this shadow is the renderer's stand-in: it passes the frames through with ffmpeg, so the
 * output is the video sources (each from its start for its duration, when the source gives them) joined in order at
 * the size the options' video strategy chooses, with the audio sources joined beside them; filters, backgrounds and
 * effects are left undrawn. The listener hears progress and the result on the options' handler.
 */
@Implements(value = Transcoder.class, isInAndroidSdk = false)
public class ShadowOtaliaTranscoder {
    /**
     * With one worker thread, transcodes run one at a time in the order they are submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    @Implementation
    protected Future<Void> transcode(TranscoderOptions options) {
        TranscoderListener listener = options.getListener();
        Handler handler = options.getListenerHandler();
        return EXECUTOR.submit(() -> {
            try {
                int code = run(options);
                // Both callbacks are posted to the options' handler, so the listener hears them on
                // that handler's thread. Progress is reported only once, at 1.0, right before
                // completion.
                handler.post(() -> {
                    listener.onTranscodeProgress(1.0);
                    listener.onTranscodeCompleted(code);
                });
            } catch (Throwable e) {
                // Any throwable from run(), a failing ffmpeg included, reaches the listener as a
                // failure instead of being left in the future.
                handler.post(() -> listener.onTranscodeFailed(e));
            }
            return null;
        });
    }

    private static int run(TranscoderOptions options) throws Exception {
        String output = output(options.getDataSink());
        List<DataSource> videos = options.getVideoDataSources();
        List<DataSource> audios = options.getAudioDataSources();
        List<MediaFormat> inputs = new ArrayList<>();
        for (DataSource source : videos) {
            // Sources with no video track add no format, so the strategy sees only real video
            // inputs.
            MediaFormat format = videoFormat(path(source));
            if (format != null) inputs.add(format);
        }
        TrackStatus videoStatus = TrackStatus.ABSENT;
        MediaFormat out = new MediaFormat();
        if (!inputs.isEmpty()) {
            // The strategy fills out with the output size and returns how the video track is
            // treated. With no video inputs, the track stays ABSENT.
            videoStatus = options.getVideoTrackStrategy().createOutputFormat(inputs, out);
        }
        TrackStatus audioStatus = audios.isEmpty() ? TrackStatus.ABSENT : TrackStatus.COMPRESSING;
        // When the validator rejects the statuses, nothing is written and the job reports that
        // transcoding was not needed.
        if (!options.getValidator().validate(videoStatus, audioStatus)) {
            return Transcoder.SUCCESS_NOT_NEEDED;
        }
        int width = out.containsKey(MediaFormat.KEY_WIDTH) ? out.getInteger(MediaFormat.KEY_WIDTH) : -1;
        int height = out.containsKey(MediaFormat.KEY_HEIGHT) ? out.getInteger(MediaFormat.KEY_HEIGHT) : -1;
        // Without a size from the strategy, the first input's size is used, rounded down to even
        // numbers because yuv420p needs them: 721x1281 becomes 720x1280.
        if (width <= 0 || height <= 0) {
            width = inputs.get(0).getInteger(MediaFormat.KEY_WIDTH) / 2 * 2;
            height = inputs.get(0).getInteger(MediaFormat.KEY_HEIGHT) / 2 * 2;
        }

        List<String> command = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-v", "error", "-y"));
        StringBuilder filter = new StringBuilder();
        StringBuilder join = new StringBuilder();
        int input = 0;
        boolean withVideo = videoStatus.isTranscoding() || videoStatus == TrackStatus.PASS_THROUGH;
        if (withVideo) {
            for (DataSource source : videos) {
                if (source instanceof LannetroFilterDataSource) {
                    LannetroFilterDataSource clip = (LannetroFilterDataSource) source;
                    // Placed before -i, -ss and -t apply to that input only, trimming the clip to
                    // its start and duration. seconds() turns 1500 ms into "1.500".
                    if (clip.getStartTime() > 0) command.addAll(List.of("-ss", seconds(clip.getStartTime())));
                    if (clip.getDuration() > 0) command.addAll(List.of("-t", seconds(clip.getDuration())));
                }
                command.addAll(List.of("-i", path(source)));
                // Each clip is fitted inside the output size, padded to it and brought to 30 fps
                // and yuv420p, so that concat accepts them. Two clips give
                // [0:v]…[v0];[1:v]…[v1];[v0][v1]concat=n=2:v=1:a=0[vout].
                filter.append(String.format(Locale.ENGLISH, "[%d:v]scale=%d:%d:force_original_aspect_ratio=decrease,"
                    + "pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=30,format=yuv420p[v%d];", input, width, height,
                    width, height, input));
                join.append(String.format(Locale.ENGLISH, "[v%d]", input));
                input++;
            }
            filter.append(join).append(String.format(Locale.ENGLISH, "concat=n=%d:v=1:a=0[vout]", videos.size()));
        }
        // Audio inputs are numbered after the video inputs. With two videos, the audios are [2:a]
        // and [3:a]. When no video is kept, they start at 0.
        int firstAudio = input;
        if (!audios.isEmpty()) {
            StringBuilder audioJoin = new StringBuilder();
            for (DataSource source : audios) {
                command.addAll(List.of("-i", path(source)));
                audioJoin.append(String.format(Locale.ENGLISH, "[%d:a]", input++));
            }
            // The semicolon separates the audio chain from the video chain only when a video chain
            // was written first.
            if (filter.length() > 0) filter.append(';');
            filter.append(audioJoin).append(String.format(Locale.ENGLISH, "concat=n=%d:v=0:a=1[aout]", audios.size()));
        }
        command.addAll(List.of("-filter_complex", filter.toString()));
        if (withVideo) command.addAll(List.of("-map", "[vout]", "-c:v", "libx264", "-preset", "ultrafast"));
        // input passes firstAudio exactly when audio sources were added, so [aout] is mapped only
        // when the graph defines it.
        if (input > firstAudio) command.addAll(List.of("-map", "[aout]", "-c:a", "aac"));
        command.addAll(List.of("-f", "mp4", output));
        // stderr is merged into stdout, and all of it is read before waitFor(). That way the pipe
        // cannot fill up and stall ffmpeg, and the failure message includes ffmpeg's own errors.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String log = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed: " + log);
        }
        return Transcoder.SUCCESS_TRANSCODED;
    }

    private static String seconds(long millis) {
        return String.format(Locale.ENGLISH, "%.3f", millis / 1000.0);
    }

    /** The video track's format as MediaExtractor gives it, or null when the file has none. */
    private static MediaFormat videoFormat(String path) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // The first track whose mime starts with "video/" is returned. The extractor is
                // released in every case.
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) return format;
            }
            return null;
        } finally {
            extractor.release();
        }
    }

    /** The file of a file-path source (its private path). */
    private static String path(DataSource source) throws Exception {
        // The class and then each superclass are searched for a field named mPath. The first one
        // found is read, and a source with none is rejected.
        for (Class<?> type = source.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField("mPath");
                field.setAccessible(true);
                return (String) field.get(source);
            } catch (NoSuchFieldException ignored) {
                // the path is kept by a superclass
            }
        }
        throw new IllegalArgumentException("not a file source: " + source);
    }

    /** The file the sink's muxer was opened on. */
    private static String output(Object sink) throws Exception {
        // Only fields declared on the sink's own class are searched. The first one typed
        // MediaMuxer is taken, and its shadow holds the path given to the constructor.
        for (Field field : sink.getClass().getDeclaredFields()) {
            if (field.getType() == MediaMuxer.class) {
                field.setAccessible(true);
                ShadowMediaMuxer muxer = Shadow.extract(field.get(sink));
                return muxer.path();
            }
        }
        throw new IllegalArgumentException("not a file sink: " + sink);
    }
}
