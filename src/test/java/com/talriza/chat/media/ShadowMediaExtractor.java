/*
 * Replays a media file's audio and video packets through MediaExtractor's API. setDataSource
 * probes the file once: each audio or video stream becomes a track with a MediaFormat, and
 * ffprobe's packet list becomes samples sorted by time. Selecting or unselecting tracks rebuilds a
 * queue of the selected tracks' samples and a cursor into it, kept at the current time. seekTo
 * moves the cursor and advance steps it; the getSample methods and readSampleData read the sample
 * under it, with readSampleData fetching the bytes from the file at the packet's offset.
 */
package com.talriza.chat.media;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * MediaExtractor demuxes through Android's native media framework, which a JVM host lacks. Under Robolectric this
 * shadow lists a real file's audio and video tracks with ffprobe (mime, size, duration, frame rate, sample rate,
 * channels, bitrate, rotation, codec config as csd-0/csd-1) and hands out its samples in time order from the
 * packets ffprobe locates in the file, H.264/HEVC samples with start codes as a device gives them.
 */
@Implements(MediaExtractor.class)
public class ShadowMediaExtractor {
    /**
     * Annex B start code that replaces each NAL length prefix and leads each parameter set.
     */
    private static final byte[] START_CODE = {0, 0, 0, 1};

    private String path;
    private final List<MediaFormat> formats = new ArrayList<>();
    /**
     * formats, streamIndexes and lengthSizes are parallel lists indexed by track number, a track
     * being an audio or video stream in ffprobe's order; streamIndexes holds its ffprobe stream
     * index.
     */
    private final List<Integer> streamIndexes = new ArrayList<>();
    /**
     * NAL length prefix size in bytes per track; 0 passes samples on as stored.
     */
    private final List<Integer> lengthSizes = new ArrayList<>();
    private final List<Sample> samples = new ArrayList<>();
    private final Set<Integer> selected = new HashSet<>();
    /**
     * The selected tracks' samples in time order; cursor equals its size once past the last
     * sample.
     */
    private List<Sample> queue = new ArrayList<>();
    private int cursor;

    private static final class Sample {
        int track;
        long timeUs;
        int size;
        long position;
        boolean sync;
    }

    @Implementation
    protected void setDataSource(String path) throws IOException {
        JsonObject info = HostMedia.probe(path);
        if (info == null) {
            throw new IOException("Failed to instantiate extractor.");
        }
        this.path = path;
        for (JsonElement element : info.getAsJsonArray("streams")) {
            JsonObject stream = element.getAsJsonObject();
            String type = HostMedia.string(stream, "codec_type");
            if ("video".equals(type) || "audio".equals(type)) {
                streamIndexes.add(stream.get("index").getAsInt());
                String lengthSize = HostMedia.string(stream, "nal_length_size");
                lengthSizes.add(lengthSize == null || lengthSize.equals("0") ? 0 : Integer.parseInt(lengthSize));
                formats.add(format(stream, type));
            }
        }
        // Each CSV line lists stream index, pts time, dts time, size, file offset and flags, read
        // below as f[0] to f[5].
        byte[] packets = HostMedia.run("ffprobe", "-v", "error", "-show_entries",
                "packet=stream_index,pts_time,dts_time,size,pos,flags", "-of", "csv=p=0", path);
        int[] maxSize = new int[formats.size()];
        for (String line : new String(packets == null ? new byte[0] : packets, StandardCharsets.UTF_8).split("\n")) {
            String[] f = line.split(",");
            // Skips the empty trailing line, packets flagged D, and packets without a file offset,
            // which could not be read back.
            if (f.length < 6 || f[5].contains("D") || f[4].equals("N/A")) {
                continue;
            }
            Sample sample = new Sample();
            // Packets of streams that are neither audio nor video map to -1 and are dropped.
            sample.track = streamIndexes.indexOf(Integer.parseInt(f[0]));
            if (sample.track < 0) {
                continue;
            }
            String time = f[1].equals("N/A") ? f[2] : f[1];
            // Uses pts, then dts, then 0; "1.033367" seconds becomes 1033367 µs.
            sample.timeUs = time.equals("N/A") ? 0 : Math.round(Double.parseDouble(time) * 1e6);
            sample.size = Integer.parseInt(f[3]);
            sample.position = Long.parseLong(f[4]);
            sample.sync = f[5].contains("K");
            maxSize[sample.track] = Math.max(maxSize[sample.track], sample.size);
            samples.add(sample);
        }
        // The sort is stable, so equal times keep file order; tracks interleave by time, not by
        // file position.
        samples.sort(Comparator.comparingLong(s -> s.timeUs));
        for (int i = 0; i < formats.size(); i++) {
            // Each track's largest packet sets its max input size; a track with no packets gets 0.
            formats.get(i).setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxSize[i]);
        }
    }

    @Implementation
    protected void setDataSource(String path, Map<String, String> headers) throws IOException {
        setDataSource(path);
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        // A content Uri resolves to a file path or to a temporary copy of its content.
        setDataSource(HostMedia.path(context, uri));
    }

    @Implementation
    protected int getTrackCount() {
        return formats.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return formats.get(index);
    }

    @Implementation
    protected void selectTrack(int index) {
        selected.add(index);
        // Keeps the position: the rebuilt queue starts at the first sample at or after the current
        // sample's time, or at 0 when there was none.
        requeue(currentTime());
    }

    @Implementation
    protected void unselectTrack(int index) {
        selected.remove(index);
        requeue(currentTime());
    }

    /** Moves to the sync sample of the first selected track that the mode picks, and every track from its time. */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        // Queues every selected sample from the start so candidates cover the whole file.
        requeue(0);
        if (queue.isEmpty()) {
            return;
        }
        long target = 0;
        long best = Long.MAX_VALUE;
        for (Sample sample : queue) {
            // Only sync samples of the track of the earliest queued sample are candidates.
            if (!sample.sync || sample.track != queue.get(0).track) {
                continue;
            }
            long distance = Math.abs(sample.timeUs - timeUs);
            // With sync samples at 0, 1 s and 2 s and a 1.4 s target, SEEK_TO_PREVIOUS_SYNC keeps
            // the last one not after it (1 s), SEEK_TO_NEXT_SYNC the nearest not before it (2 s),
            // and any other mode the nearest overall (1 s, the earlier on a tie).
            boolean fits = mode == MediaExtractor.SEEK_TO_PREVIOUS_SYNC ? sample.timeUs <= timeUs
                    : mode != MediaExtractor.SEEK_TO_NEXT_SYNC || sample.timeUs >= timeUs;
            if (fits && (mode == MediaExtractor.SEEK_TO_PREVIOUS_SYNC || distance < best)) {
                target = sample.timeUs;
                best = distance;
            }
        }
        // With no fitting candidate the target stays 0; every selected track then resumes at the
        // first sample at or after the target time.
        requeue(target);
    }

    @Implementation
    protected boolean advance() {
        // The cursor stops at the queue's end, so further calls keep answering false.
        if (cursor < queue.size()) {
            cursor++;
        }
        return cursor < queue.size();
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (cursor >= queue.size()) {
            return -1;
        }
        Sample sample = queue.get(cursor);
        byte[] data = new byte[sample.size];
        // The file is opened per read, so no handle stays open between calls.
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(sample.position);
            file.readFully(data);
        } catch (IOException e) {
            return -1;
        }
        int lengthSize = lengthSizes.get(sample.track);
        if (lengthSize > 0) {
            data = withStartCodes(data, lengthSize);
        }
        // The sample is written at offset, then position goes back to offset and limit to its end,
        // so the caller reads exactly the sample.
        buffer.clear();
        buffer.position(offset);
        buffer.put(data);
        buffer.limit(offset + data.length);
        buffer.position(offset);
        return data.length;
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return cursor < queue.size() ? queue.get(cursor).track : -1;
    }

    @Implementation
    protected long getSampleTime() {
        return cursor < queue.size() ? queue.get(cursor).timeUs : -1;
    }

    @Implementation
    protected int getSampleFlags() {
        return cursor < queue.size() && queue.get(cursor).sync ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    @Implementation
    protected long getSampleSize() {
        return cursor < queue.size() ? queue.get(cursor).size : -1;
    }

    @Implementation
    protected long getCachedDuration() {
        // -1 tells callers no cached-duration estimate is available.
        return -1;
    }

    @Implementation
    protected void release() {
        // Formats, samples and the selection stay; only the reading state is dropped.
        path = null;
        queue = new ArrayList<>();
        cursor = 0;
    }

    private long currentTime() {
        // Before any selection, or past the last sample, this is 0, so a later select starts from
        // the beginning.
        return cursor < queue.size() ? queue.get(cursor).timeUs : 0;
    }

    private void requeue(long fromUs) {
        queue = new ArrayList<>();
        for (Sample sample : samples) {
            if (selected.contains(sample.track)) {
                queue.add(sample);
            }
        }
        cursor = 0;
        while (cursor < queue.size() && queue.get(cursor).timeUs < fromUs) {
            cursor++;
        }
    }

    private static MediaFormat format(JsonObject stream, String type) {
        String codec = HostMedia.string(stream, "codec_name");
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime(type, codec));
        String duration = HostMedia.string(stream, "duration");
        // Duration is seconds as text; "N/A" or absent leaves KEY_DURATION unset.
        if (duration != null && !duration.equals("N/A")) {
            format.setLong(MediaFormat.KEY_DURATION, Math.round(Double.parseDouble(duration) * 1e6));
        }
        String bitRate = HostMedia.string(stream, "bit_rate");
        if (bitRate != null && !bitRate.equals("N/A")) {
            format.setInteger(MediaFormat.KEY_BIT_RATE, Integer.parseInt(bitRate));
        }
        byte[] extradata = HostMedia.extradata(stream);
        if ("video".equals(type)) {
            format.setInteger(MediaFormat.KEY_WIDTH, stream.get("width").getAsInt());
            format.setInteger(MediaFormat.KEY_HEIGHT, stream.get("height").getAsInt());
            // avg_frame_rate is a fraction: "30000/1001" rounds to 30, while "0/0" or a missing
            // value sets no frame rate.
            String[] rate = String.valueOf(HostMedia.string(stream, "avg_frame_rate")).split("/");
            if (rate.length == 2 && !rate[1].equals("0")) {
                format.setInteger(MediaFormat.KEY_FRAME_RATE,
                        (int) Math.round(Double.parseDouble(rate[0]) / Double.parseDouble(rate[1])));
            }
            format.setInteger(MediaFormat.KEY_ROTATION, ShadowMediaMetadataRetriever.rotation(stream));
            // An avcC record (first byte 1) is split into SPS and PPS; any other codec config goes
            // whole into csd-0.
            if ("h264".equals(codec) && extradata != null && extradata.length > 6 && extradata[0] == 1) {
                avcConfig(format, extradata);
            } else if (extradata != null && extradata.length > 0) {
                format.setByteBuffer("csd-0", ByteBuffer.wrap(extradata));
            }
        } else {
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, Integer.parseInt(HostMedia.string(stream, "sample_rate")));
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, stream.get("channels").getAsInt());
            if (extradata != null && extradata.length > 0) {
                format.setByteBuffer("csd-0", ByteBuffer.wrap(extradata));
            }
        }
        return format;
    }

    /** The avcC record's SPS as csd-0 and PPS as csd-1, each NAL unit behind a start code. */
    private static void avcConfig(MediaFormat format, byte[] avcC) {
        // In avcC, byte 5 carries the SPS count in its low five bits, each SPS follows as a
        // two-byte big-endian length and its bytes, and the PPS count then takes a whole byte.
        int at = 5;
        for (int set = 0; set < 2; set++) {
            int count = avcC[at++] & (set == 0 ? 0x1f : 0xff);
            ByteArrayOutputStream units = new ByteArrayOutputStream();
            for (int i = 0; i < count; i++) {
                // Example: length bytes 00 19 copy 25 bytes after a start code and advance at by
                // 27.
                int length = ((avcC[at] & 0xff) << 8) | (avcC[at + 1] & 0xff);
                units.write(START_CODE, 0, 4);
                units.write(avcC, at + 2, length);
                at += 2 + length;
            }
            format.setByteBuffer("csd-" + set, ByteBuffer.wrap(units.toByteArray()));
        }
    }

    private static byte[] withStartCodes(byte[] data, int lengthSize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
        int at = 0;
        // Each lengthSize-byte big-endian length is swapped for a start code: with lengthSize 4,
        // 00 00 00 03 a b c becomes 00 00 00 01 a b c; trailing bytes shorter than a prefix are
        // dropped.
        while (at + lengthSize <= data.length) {
            int length = 0;
            for (int i = 0; i < lengthSize; i++) {
                length = (length << 8) | (data[at + i] & 0xff);
            }
            at += lengthSize;
            // A length running past the sample is clamped to the bytes left.
            length = Math.min(length, data.length - at);
            out.write(START_CODE, 0, 4);
            out.write(data, at, length);
            at += length;
        }
        return out.toByteArray();
    }

    static String mime(String type, String codec) {
        // String.valueOf turns a null codec into "null", which falls to the default.
        switch (String.valueOf(codec)) {
            case "h264": return MediaFormat.MIMETYPE_VIDEO_AVC;
            case "hevc": return MediaFormat.MIMETYPE_VIDEO_HEVC;
            case "mpeg4": return MediaFormat.MIMETYPE_VIDEO_MPEG4;
            case "vp8": return MediaFormat.MIMETYPE_VIDEO_VP8;
            case "vp9": return MediaFormat.MIMETYPE_VIDEO_VP9;
            case "aac": return MediaFormat.MIMETYPE_AUDIO_AAC;
            case "mp3": return MediaFormat.MIMETYPE_AUDIO_MPEG;
            case "opus": return MediaFormat.MIMETYPE_AUDIO_OPUS;
            case "vorbis": return MediaFormat.MIMETYPE_AUDIO_VORBIS;
            case "flac": return MediaFormat.MIMETYPE_AUDIO_FLAC;
            default:
                // PCM variants map to raw audio; any other codec becomes type/codec, e.g.
                // "audio/alac".
                return codec != null && codec.startsWith("pcm_") ? MediaFormat.MIMETYPE_AUDIO_RAW : type + "/" + codec;
        }
    }
}
