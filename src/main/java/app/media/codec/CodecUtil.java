/*
 * Scans the device's regular codec list for one MIME type in one direction, encoder or decoder,
 * skipping alias entries on Android 10 and later. getCodecInfos returns one record per matching
 * codec with its upper limits for bitrate, size and frame rate. getHardwareAcceleration reduces
 * the same scan to a single flag. Software detection uses the platform flag on Android 10 and
 * later, and name patterns before that.
 */
package app.media.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;

public class CodecUtil {
    /**
     * Limits are read through getVideoCapabilities, which is null for non-video codecs, so
     * mimeType must be a video type. A codec listing the type twice would be added twice.
     */
    public static ArrayList<CodecInfo> getCodecInfos(String mimeType, boolean encode) {
        ArrayList<CodecInfo> result = new ArrayList<>();
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] mediaCodecInfo = mediaCodecList.getCodecInfos();

        for (MediaCodecInfo elem : mediaCodecInfo) {
            if (encode != elem.isEncoder()) {
                continue;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && elem.isAlias()) {
                continue;
            }
            String[] types = elem.getSupportedTypes();
            for (String aType : types) {
                if (aType.equalsIgnoreCase(mimeType)) {
                    CodecInfo codecInfo = new CodecInfo();
                    codecInfo.name = elem.getName();
                    codecInfo.hardwareAccelerated = !isSoftwareCodec(elem);
                    codecInfo.bitrate = ((Integer)elem.getCapabilitiesForType(mimeType).getVideoCapabilities().getBitrateRange().getUpper()).intValue();
                    codecInfo.height = ((Integer)elem.getCapabilitiesForType(mimeType).getVideoCapabilities().getSupportedHeights().getUpper()).intValue();
                    codecInfo.width = ((Integer)elem.getCapabilitiesForType(mimeType).getVideoCapabilities().getSupportedWidths().getUpper()).intValue();
                    codecInfo.frameRate = ((Integer)elem.getCapabilitiesForType(mimeType).getVideoCapabilities().getSupportedFrameRates().getUpper()).intValue();
                    result.add(codecInfo);
                }
            }
        }
        return result;
    }

    /**
     * Returns 1 if any matching codec is hardware, 0 if every matching codec is software, and -1
     * if none match. Example: a software codec first gives 0, a later hardware codec raises it to
     * 1, and a software codec after that leaves it at 1.
     */
    public static int getHardwareAcceleration(String mimeType, boolean encode) {
        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] mediaCodecInfo = list.getCodecInfos();

        int hardwareAcceleration = -1;
        for (MediaCodecInfo elem : mediaCodecInfo) {
            if (encode != elem.isEncoder()) {
                continue;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && elem.isAlias()) {
                continue;
            }

            String[] types = elem.getSupportedTypes();
            for (String aType : types) {
                if (aType.equalsIgnoreCase(mimeType)) {
                    if (!isSoftwareCodec(elem)) { // 有硬件方案，以有硬件方案为准
                        hardwareAcceleration = 1;
                    }
                    if (isSoftwareCodec(elem) && hardwareAcceleration != 1) { // 有硬件方案，以有硬件方案为准
                        hardwareAcceleration = 0;
                    }
                }
            }
        }
        return hardwareAcceleration;
    }

    private static boolean isSoftwareCodec(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return info.isSoftwareOnly();
        }

        // Before Android 10 there is no software-only flag, so known software codec names are
        // matched instead.
        final String name = info.getName();
        return name.contains("OMX.google") || name.contains("OMX.ffmpeg")
                || (name.contains("OMX.SEC") && name.contains(".sw."))
                || name.equals("OMX.qcom.video.decoder.hevcswvdec");
    }

    public static class CodecInfo {
        public String name;
        public boolean hardwareAccelerated;
        public int frameRate;
        public int bitrate;
        public int width;
        public int height;
        /**
         * Example: width 1920, height 1080, bitrate 20000000 and frame rate 60 give
         * name_1920x1080-20000000@60.
         */
        public String describe() {
            return name + "_" + width + "x" + height + "-" + bitrate + "@" + frameRate;
        }
    }
}
