/*
 * Answers MediaMetadataRetriever's queries from one ffprobe result taken when a source is set.
 * extractMetadata maps each key to a field of the format, of the first video stream, or of a
 * format tag. The frame getters run ffmpeg to render one PNG that BitmapFactory decodes. release
 * and close drop both the path and the probe result, after which metadata and frames are null.
 */
package com.talriza.chat.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * MediaMetadataRetriever reads a file through Android's native media framework, which a JVM host lacks. Under
 * Robolectric this shadow reads the real file with ffprobe (duration, size, rotation, bitrate, audio, tags) and
 * takes frames with ffmpeg at the asked time. A file that is not media fails setDataSource as on a device.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {
    /**
     * Set only after a successful probe; frame reads the file through it.
     */
    private String path;
    private JsonObject info;

    @Implementation
    protected void setDataSource(String path) {
        // A failed probe clears info before throwing, so metadata answers null afterwards.
        info = HostMedia.probe(path);
        if (info == null) {
            throw new IllegalArgumentException("setDataSource failed: " + path);
        }
        this.path = path;
    }

    @Implementation
    protected void setDataSource(String uri, Map<String, String> headers) {
        // The string is probed as a file path.
        setDataSource(uri);
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        try {
            setDataSource(HostMedia.path(context, uri));
        } catch (IOException e) {
            // A Uri that cannot be resolved fails with IllegalArgumentException, the same type the
            // path form throws.
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        if (info == null) {
            return null;
        }
        JsonObject format = info.getAsJsonObject("format");
        JsonObject video = HostMedia.stream(info, "video");
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                String seconds = HostMedia.string(format, "duration");
                // Seconds become rounded milliseconds: "12.3456" gives "12346".
                return seconds == null ? null : String.valueOf(Math.round(Double.parseDouble(seconds) * 1000));
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                // Width, height and rotation come from the first video stream and are null for
                // audio-only files.
                return HostMedia.string(video, "width");
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return HostMedia.string(video, "height");
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                return video == null ? null : String.valueOf(rotation(video));
            case MediaMetadataRetriever.METADATA_KEY_BITRATE:
                return HostMedia.string(format, "bit_rate");
            case MediaMetadataRetriever.METADATA_KEY_MIMETYPE:
                return mime(HostMedia.string(format, "format_name"), video != null);
            case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO:
                return HostMedia.stream(info, "audio") != null ? "yes" : null;
            case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                return video != null ? "yes" : null;
            case MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS:
                // Counts every stream ffprobe lists, including any that are neither audio nor
                // video.
                return String.valueOf(info.getAsJsonArray("streams").size());
            case MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE:
                return HostMedia.tag(format, "com.android.capture.fps");
            case MediaMetadataRetriever.METADATA_KEY_LOCATION:
                return HostMedia.tag(format, "location");
            case MediaMetadataRetriever.METADATA_KEY_GENRE:
                return HostMedia.tag(format, "genre");
            case MediaMetadataRetriever.METADATA_KEY_TITLE:
                return HostMedia.tag(format, "title");
            case MediaMetadataRetriever.METADATA_KEY_ARTIST:
                return HostMedia.tag(format, "artist");
            default:
                return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        // Every option takes the frame ffmpeg gives after seeking to timeUs.
        return frame(timeUs, null);
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs) {
        return frame(timeUs, null);
    }

    @Implementation
    protected Bitmap getFrameAtTime() {
        // No time means the frame at 0.
        return frame(0, null);
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        // Fits inside dstWidth by dstHeight keeping the aspect ratio: 1920x1080 into 320x320 gives
        // 320x180.
        return frame(timeUs, String.format(Locale.ENGLISH,
                "scale=%d:%d:force_original_aspect_ratio=decrease", dstWidth, dstHeight));
    }

    @Implementation
    protected void release() {
        path = null;
        info = null;
    }

    @Implementation
    protected void close() {
        release();
    }

    /** The frame shown at the time (one near the end past it), upright, as a PNG decoded to a Bitmap. */
    private Bitmap frame(long timeUs, String scale) {
        if (path == null || HostMedia.stream(info, "video") == null) {
            return null;
        }
        // Microseconds become seconds with six decimals, and negative times are clamped to 0:
        // 1500000 becomes "1.500000".
        String seek = String.format(Locale.ENGLISH, "%.6f", Math.max(0, timeUs) / 1e6);
        // "null" is ffmpeg's pass-through filter, leaving the frame unscaled.
        String filter = scale == null ? "null" : scale;
        byte[] png = HostMedia.run("ffmpeg", "-nostdin", "-v", "error", "-ss", seek, "-i", path, "-vf", filter,
                "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "-");
        if (png == null || png.length == 0) {
            // A seek past the last frame yields no output, so the retry takes a frame from 0.3 s
            // before the end.
            png = HostMedia.run("ffmpeg", "-nostdin", "-v", "error", "-sseof", "-0.3", "-i", path, "-vf", filter,
                    "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "-");
        }
        return png == null || png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** Android's rotation (clockwise degrees to show upright): the rotate tag, or the display matrix's inverse. */
    static int rotation(JsonObject video) {
        String tag = HostMedia.tag(video, "rotate");
        if (tag != null) {
            // The rotate tag is used as given, e.g. "90".
            return Integer.parseInt(tag);
        }
        if (video.has("side_data_list")) {
            for (JsonElement data : video.getAsJsonArray("side_data_list")) {
                String degrees = HostMedia.string(data.getAsJsonObject(), "rotation");
                if (degrees != null) {
                    // The display-matrix angle is turned around: -90 gives 90, 90 gives 270, and 0
                    // gives 0.
                    return (int) ((360 - Math.round(Double.parseDouble(degrees)) % 360) % 360);
                }
            }
        }
        return 0;
    }

    private static String mime(String formatName, boolean video) {
        if (formatName == null) {
            return null;
        }
        // Format names are comma lists such as "mov,mp4,m4a,3gp,3g2,mj2"; a file with video takes
        // the video/ type, else audio/.
        if (formatName.contains("mp4") || formatName.contains("mov")) {
            return video ? "video/mp4" : "audio/mp4";
        }
        if (formatName.contains("matroska")) {
            return video ? "video/x-matroska" : "audio/x-matroska";
        }
        if (formatName.equals("mp3")) {
            return "audio/mpeg";
        }
        if (formatName.equals("wav")) {
            return "audio/x-wav";
        }
        // Other names use their first entry: "ogg" without video gives "audio/ogg".
        return (video ? "video/" : "audio/") + formatName.split(",")[0];
    }
}
