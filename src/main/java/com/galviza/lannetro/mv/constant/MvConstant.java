/*
 * Holds the fixed file and resource names used for MV assets, and turns a colour-channel letter
 * into a channel index.
 */
package com.galviza.lannetro.mv.constant;

import android.text.TextUtils;

public final class MvConstant {
    public static final String MV_FRAME_N = "frame_0";
    public static final String MV_FRAME_M = "frame_m";
    public static final String MV_VIDEO_1 = "frame";
    public static final String MV_VIDEO_2 = "video";
    public static final String MV_VIDEO = "merge.mp4";
    public static final String MV_BG = "bg";
    public static final String MV_OVERLAY = "overlay";
    public static final String MV_OVERLAY_ALPHA = "overlay_alpha";
    public static final String MV_AUDIO = "bg.mp3";
    public static final String MV_DATA_JSON = "data.json";
    public static final String MV_SOURCE_INFO = "sourceInfo.json";

    public static final String MV_FRAME_R = "R";
    public static final String MV_FRAME_G = "G";
    public static final String MV_FRAME_B = "B";
    /**
     * Channel indices that getColorChannel returns: R, G and B map to 0, 1 and 2.
     */
    public static final int MV_VALUE_R = 0;
    public static final int MV_VALUE_G = 1;
    public static final int MV_VALUE_B = 2;
    public static final String MV_GS = "gs_";

    /**
     * 获取颜色通道
     */
    public static int getColorChannel(String colorChannel) {
        // Null or empty input falls back to the G index, 1, and so does any string other than
        // exactly "R", "G" or "B". Matching is case-sensitive, so "r" also yields 1.
        if (TextUtils.isEmpty(colorChannel)) {
            return MV_VALUE_G;
        }
        if (MV_FRAME_R.equals(colorChannel)) {
            return MV_VALUE_R;
        } else if (MV_FRAME_G.equals(colorChannel)) {
            return MV_VALUE_G;
        } else if (MV_FRAME_B.equals(colorChannel)) {
            return MV_VALUE_B;
        } else {
            return MV_VALUE_G;
        }
    }
}
