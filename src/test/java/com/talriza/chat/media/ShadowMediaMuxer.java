/*
 * Records what a MediaMuxer caller hands it and builds the output file with ffmpeg only when
 * stop() runs. The constructor stores the path and creates the file empty. addTrack registers
 * formats before start(), and writeSampleData, between start() and stop(), appends each sample to
 * its track's buffer. stop() asks input() to turn each track holding samples into a temporary
 * elementary-stream file and an ffmpeg input, maps those inputs in order, and runs a single ffmpeg
 * copy into the path. path() returns that destination so that ShadowOtaliaTranscoder can find
 * where a sink writes.
 */
package com.talriza.chat.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * MediaMuxer writes through Android's native media framework, which a JVM host lacks. Under Robolectric this shadow
 * keeps each track's samples and, on stop(), writes the real file with ffmpeg: H.264/HEVC samples (start codes, or
 * length prefixes) behind their csd as one stream at the samples' mean frame rate, AAC frames with ADTS headers
 * made from csd-0, 16-bit PCM encoded to AAC, MP3 as is; streams are copied. The orientation hint becomes the
 * display matrix (ffmpeg 5.1's rotate tag turns counter-clockwise, Android's hint clockwise).
 */
@Implements(MediaMuxer.class)
public class ShadowMediaMuxer {
    private String path;
    private int outputFormat;
    private int orientation;
    private boolean started;
    private final List<Track> tracks = new ArrayList<>();

    /**
     * Per-track state: the format given to addTrack, the bytes ffmpeg will read as the track's
     * stream, the latest codec-config buffer, and the sample count and first and last timestamps
     * that input() uses to work out the frame rate.
     */
    private static final class Track {
        MediaFormat format;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] config;
        int samples;
        /**
         * -1 marks that no sample has been written yet, so the first writeSampleData call records
         * its own timestamp here.
         */
        long firstUs = -1;
        long lastUs;
    }

    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        this.path = path;
        this.outputFormat = format;
        // Opening and closing the stream creates the file, or empties an existing one, so the path
        // exists from construction on. A directory that does not exist makes the constructor
        // throw.
        new FileOutputStream(path).close();
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        if (started) {
            throw new IllegalStateException("Muxer is not initialized.");
        }
        Track track = new Track();
        track.format = format;
        tracks.add(track);
        // The returned index is the track's position in the list, and writeSampleData uses it to
        // look the track up.
        return tracks.size() - 1;
    }

    @Implementation
    protected void setOrientationHint(int degrees) {
        orientation = degrees;
    }

    /**
     * Location is accepted and dropped; nothing in the written file carries it.
     */
    @Implementation
    protected void setLocation(float latitude, float longitude) {
    }

    @Implementation
    protected void start() {
        // Starting needs at least one track, and a second start() without a stop() in between is
        // refused.
        if (tracks.isEmpty() || started) {
            throw new IllegalStateException("Can't start due to wrong state.");
        }
        started = true;
    }

    @Implementation
    protected void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (!started || trackIndex < 0 || trackIndex >= tracks.size()) {
            throw new IllegalStateException("writeSampleData returned an error");
        }
        Track track = tracks.get(trackIndex);
        byte[] bytes = new byte[bufferInfo.size];
        // Reading from a duplicate leaves the caller's buffer position and limit unchanged. Only
        // the bufferInfo.size bytes from bufferInfo.offset are copied.
        ByteBuffer source = byteBuf.duplicate();
        source.limit(bufferInfo.offset + bufferInfo.size);
        source.position(bufferInfo.offset);
        source.get(bytes);
        // A codec-config buffer replaces any earlier one and is not counted as a sample. Video
        // prepends it to its stream in input(), and adtsHeader reads it when the format has no
        // csd-0.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            track.config = bytes;
            return;
        }
        String mime = track.format.getString(MediaFormat.KEY_MIME);
        if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime)) {
            // Each raw AAC frame gets its own 7-byte ADTS header so ffmpeg's aac demuxer can split
            // the stream. The header length covers the frame, so it is built from bytes.length
            // before the write.
            track.data.write(adtsHeader(track, bytes.length), 0, 7);
        }
        // Video samples that do not begin with an Annex B start code are taken as 4-byte
        // length-prefixed NAL units and rewritten, because the h264 and hevc demuxers need start
        // codes.
        if (mime != null && mime.startsWith("video/") && !startsWithStartCode(bytes)) {
            bytes = lengthPrefixedToStartCodes(bytes);
        }
        track.data.write(bytes, 0, bytes.length);
        if (track.firstUs < 0) {
            track.firstUs = bufferInfo.presentationTimeUs;
        }
        // Timestamps serve only to work out the frame rate. Samples are stored in call order and
        // are never reordered by time.
        track.lastUs = bufferInfo.presentationTimeUs;
        track.samples++;
    }

    @Implementation
    protected void stop() {
        if (!started) {
            throw new IllegalStateException("Can't stop due to wrong state.");
        }
        // The flag is cleared before ffmpeg runs, so a stop() that throws still leaves the muxer
        // stopped.
        started = false;
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-v", "error", "-y"));
        List<String> maps = new ArrayList<>();
        int inputs = 0;
        try {
            for (Track track : tracks) {
                // Tracks with no samples, and kinds input() rejects, add no input. Because of
                // that, inputs counts only the inputs actually added, and each "-map N:0" points
                // at the right one.
                if (track.samples == 0 || !input(track, command)) {
                    continue;
                }
                maps.add("-map");
                maps.add(inputs++ + ":0");
            }
            if (maps.isEmpty()) {
                throw new IllegalStateException("Failed to stop the muxer");
            }
            command.addAll(maps);
            // Android's hint turns clockwise and the rotate tag turns counter-clockwise, so the
            // value is mirrored: a hint of 90 is written as 270, and 0 stays 0 because of the %
            // 360.
            command.addAll(List.of("-c", "copy", "-metadata:s:v:0", "rotate=" + (360 - orientation) % 360));
            // The WebM and 3GPP output constants pick their own containers; every other output
            // format is written as MP4.
            command.addAll(List.of("-f", outputFormat == MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM ? "webm"
                    : outputFormat == MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP ? "3gp" : "mp4", path));
            // A null result from HostMedia.run is taken as ffmpeg failing.
            if (HostMedia.run(command.toArray(new String[0])) == null) {
                throw new IllegalStateException("Failed to stop the muxer");
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to stop the muxer", e);
        }
    }

    /** The file the muxer writes. */
    String path() {
        return path;
    }

    @Implementation
    protected void release() {
        // Tracks are dropped and the muxer is marked stopped, but a file already written by stop()
        // stays at the path.
        started = false;
        tracks.clear();
    }

    /** Adds the track's stream as an ffmpeg input; false for a kind it cannot carry. */
    private static boolean input(Track track, List<String> command) throws IOException {
        // String.valueOf turns a missing mime into "null", which matches no case below, so such a
        // track is skipped rather than failing.
        String mime = String.valueOf(track.format.getString(MediaFormat.KEY_MIME));
        File stream = File.createTempFile("track", ".es");
        stream.deleteOnExit();
        try (OutputStream out = new FileOutputStream(stream)) {
            if (mime.startsWith("video/")) {
                // For video, csd-0 and csd-1 from the format go first, then any codec-config
                // buffer, then the samples. The decoder then sees the parameter sets before the
                // first frame.
                for (String csd : new String[]{"csd-0", "csd-1"}) {
                    ByteBuffer buffer = track.format.containsKey(csd) ? track.format.getByteBuffer(csd) : null;
                    if (buffer != null) {
                        byte[] bytes = new byte[buffer.remaining()];
                        buffer.duplicate().get(bytes);
                        out.write(bytes);
                    }
                }
                if (track.config != null) {
                    out.write(track.config);
                }
            }
            track.data.writeTo(out);
        }
        // The mean rate is the number of intervals over the time span: 31 samples from 0 to
        // 1,000,000 µs give 30 frames per second. A single sample, or no forward span, falls back
        // to 30.
        double fps = track.samples > 1 && track.lastUs > track.firstUs
                ? (track.samples - 1) * 1e6 / (track.lastUs - track.firstUs) : 30;
        switch (mime) {
            case MediaFormat.MIMETYPE_VIDEO_AVC:
            case MediaFormat.MIMETYPE_VIDEO_HEVC:
                // Raw streams carry no timing, so genpts and the forced input frame rate give
                // ffmpeg timestamps. Locale.ENGLISH keeps the decimal point a dot.
                command.addAll(List.of("-fflags", "+genpts", "-framerate", String.format(Locale.ENGLISH, "%.3f", fps),
                        "-f", mime.equals(MediaFormat.MIMETYPE_VIDEO_AVC) ? "h264" : "hevc", "-i", stream.getPath()));
                return true;
            case MediaFormat.MIMETYPE_AUDIO_AAC:
                command.addAll(List.of("-f", "aac", "-i", stream.getPath()));
                return true;
            case MediaFormat.MIMETYPE_AUDIO_MPEG:
                command.addAll(List.of("-f", "mp3", "-i", stream.getPath()));
                return true;
            case MediaFormat.MIMETYPE_AUDIO_RAW:
                File aac = File.createTempFile("track", ".m4a");
                aac.deleteOnExit();
                // 16-bit PCM cannot be stream-copied into the container, so a separate ffmpeg run
                // first encodes it to an AAC file using the format's sample rate and channel
                // count. If that run fails, the track is left out.
                if (HostMedia.run("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "s16le",
                        "-ar", String.valueOf(track.format.getInteger(MediaFormat.KEY_SAMPLE_RATE)),
                        "-ac", String.valueOf(track.format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)),
                        "-i", stream.getPath(), "-c:a", "aac", aac.getPath()) == null) {
                    return false;
                }
                command.addAll(List.of("-i", aac.getPath()));
                return true;
            default:
                return false;
        }
    }

    /** An ADTS header for one raw AAC frame, from the AudioSpecificConfig in csd-0 (else the format's rate). */
    private static byte[] adtsHeader(Track track, int frameLength) {
        // These defaults apply when no usable config exists. The profile field written below is
        // profile - 1, and the rate index points into the rates table.
        int profile = 2;
        int rateIndex = 4;
        int channels = track.format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)
                ? track.format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 2;
        ByteBuffer csd = track.format.containsKey("csd-0") ? track.format.getByteBuffer("csd-0") : null;
        // csd-0 from the format wins over a codec-config buffer from writeSampleData. With
        // neither, config stays null.
        byte[] config = csd != null ? new byte[csd.remaining()] : track.config;
        if (csd != null) {
            csd.duplicate().get(config);
        }
        if (config != null && config.length >= 2) {
            // The fields are read from the first two config bytes. For bytes 0x12 0x10: profile =
            // 0x12 >> 3 = 2, rateIndex = (2 << 1) | 0 = 4, and channels = (0x10 >> 3) & 0x0f = 2.
            profile = (config[0] & 0xff) >> 3;
            rateIndex = ((config[0] & 0x07) << 1) | ((config[1] & 0xff) >> 7);
            channels = ((config[1] & 0xff) >> 3) & 0x0f;
        } else if (track.format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            // The index of the format's rate in this table becomes the header's rate index. A rate
            // that is not listed keeps index 4.
            int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
            for (int i = 0; i < rates.length; i++) {
                if (rates[i] == track.format.getInteger(MediaFormat.KEY_SAMPLE_RATE)) {
                    rateIndex = i;
                }
            }
        }
        // The header's 13-bit length counts the 7 header bytes too. A 300-byte frame gives 307,
        // split over three bytes as 307 >> 11 = 0, (307 >> 3) & 0xFF = 38, and (307 & 7) << 5 = 96
        // ORed with 0x1F.
        int length = frameLength + 7;
        return new byte[]{
                (byte) 0xFF, (byte) 0xF1,
                (byte) (((profile - 1) << 6) | (rateIndex << 2) | (channels >> 2)),
                (byte) (((channels & 3) << 6) | (length >> 11)),
                (byte) ((length >> 3) & 0xFF),
                (byte) (((length & 7) << 5) | 0x1F),
                (byte) 0xFC};
    }

    private static boolean startsWithStartCode(byte[] bytes) {
        // Accepts either a 3-byte (00 00 01) or a 4-byte (00 00 00 01) start code at the very
        // start. Samples of 3 bytes or fewer count as length-prefixed.
        return bytes.length > 3 && bytes[0] == 0 && bytes[1] == 0
                && (bytes[2] == 1 || (bytes[2] == 0 && bytes[3] == 1));
    }

    /**
     * Replaces each 4-byte big-endian length with a 4-byte start code. For example, 00 00 00 02 AA
     * BB 00 00 00 01 CC becomes 00 00 00 01 AA BB 00 00 00 01 CC.
     */
    private static byte[] lengthPrefixedToStartCodes(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length + 16);
        int at = 0;
        while (at + 4 <= bytes.length) {
            int length = ((bytes[at] & 0xff) << 24) | ((bytes[at + 1] & 0xff) << 16)
                    | ((bytes[at + 2] & 0xff) << 8) | (bytes[at + 3] & 0xff);
            at += 4;
            // A length past the end is cut to the bytes that remain, and a negative length (top
            // bit set) becomes 0. Fewer than 4 trailing bytes end the loop and are dropped.
            length = Math.max(0, Math.min(length, bytes.length - at));
            out.write(new byte[]{0, 0, 0, 1}, 0, 4);
            out.write(bytes, at, length);
            at += length;
        }
        return out.toByteArray();
    }
}
