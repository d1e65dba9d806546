// Stand-in for the Aliyun/Qupai codec adaptation switches (com.duanqu, proprietary, not served): the
// native codec layer is not rebuilt; the switches and the device decoder list are only recorded.
package com.duanqu.qupai.adaptive;

import java.util.HashMap;
import java.util.Map;

public final class NativeAdaptiveUtil {
    private static volatile boolean hwEncoderEnabled = true;
    private static volatile boolean hwDecoderEnabled = true;
    private static final Map<String, Integer> DECODER_TYPES = new HashMap<>();

    private NativeAdaptiveUtil() {
    }

    public static void setHWEncoderEnable(boolean enable) {
        hwEncoderEnabled = enable;
    }

    public static void setHWDecoderEnable(boolean enable) {
        hwDecoderEnabled = enable;
    }

    public static synchronized void decoderAdaptiveList(String[] models, int[] types) {
        for (int i = 0; i < models.length && i < types.length; i++) {
            DECODER_TYPES.put(models[i], types[i]);
        }
    }

    public static boolean isHWEncoderEnabled() {
        return hwEncoderEnabled;
    }

    public static boolean isHWDecoderEnabled() {
        return hwDecoderEnabled;
    }
}
