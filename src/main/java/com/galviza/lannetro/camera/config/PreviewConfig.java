/*
 * Defines the int message codes for preview and camera results, numbered 0 through 12, plus -1 for
 * a result that needs no handling. The class is final and holds only constants, so one int tells
 * sender and receiver which result arrived.
 */
package com.galviza.lannetro.camera.config;

/**
 * description ： 预览控制所以消息结果类
 */
public final class PreviewConfig {

    public static final int MSG_SET_FILTER_RESULT = 0x000;
    public static final int MSG_UPDATE_FILTER_INTENSITY = 0x001;
    public static final int MSG_SET_STICKER_RESULT = 0x002;
    public static final int MSG_ENABLE_BEAUTY_RESULT = 0x003;
    public static final int MSG_UPDATE_BEAUTY_INTENSITY = 0x004;
    public static final int MSG_RESULT_GET_LAST_IMAGE = 0x005;
    public static final int MSG_FACE_DETECT_RESULT = 0x006;
    public static final int MSG_STICKER_RESET_RESULT = 0x007;
    public static final int MSG_EFFECT_SDK_INIT_RESULT = 0x008;
    /**
     * 切换摄像头
     */
    public static final int MSG_RESULT_CAMERA_SWITCH = 0x009;

    /**
     * From here the codes are written in decimal; 0x009 equals 9, so 10 to 12 continue the
     * sequence without clashing with earlier codes.
     */
    public static final int MSG_RESULT_TAKE_PHOTO = 10;

    public static final int MSG_RESULT_MAKE_UP = 11;

    public static final int MSG_RESULT_MAKE_UP_GROUP = 12;

    /**
     * 防重复消息（消息不作处理，只用于获取结果）
     */
    public static final int MSG_RESULT_NOT = -1;




}
