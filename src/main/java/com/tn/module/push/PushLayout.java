/*
 * Maps each layout name for the push notification and float screens to one fixed int identifier
 * through compile-time constants, with no methods or state. The values increase in the same order
 * as the names, and each is copied into the classes that read it.
 */
package com.tn.module.push;

public final class PushLayout {
    public static final int push_activity_push_float = 2131559114;
    public static final int push_notification_no_transsion = 2131559140;
    public static final int push_notification_os_common = 2131559141;
    public static final int push_notification_os_common_m = 2131559142;
    public static final int push_notification_os_custom_image = 2131559143;
    /**
     * Suffixed names such as _n, _m and _big stand for entries of their own, with values that
     * differ from those of the unsuffixed names.
     */
    public static final int push_notification_os_custom_left_pic = 2131559144;
    public static final int push_notification_os_custom_left_pic_n = 2131559145;
    public static final int push_notification_os_header = 2131559146;
    public static final int push_notification_os_header_default = 2131559147;
    public static final int push_notification_os_no_pic = 2131559148;
    public static final int push_notification_os_right_button = 2131559149;
    public static final int push_notification_os_right_button_n = 2131559150;
    public static final int push_notification_os_station_right_button = 2131559151;
    public static final int push_notification_os_text_only = 2131559152;
    public static final int push_notification_permanent = 2131559153;
    public static final int push_notification_permanent_big = 2131559154;
    public static final int push_notification_permanent_tools = 2131559155;
    public static final int push_notification_permanent_tools_big = 2131559156;
}
