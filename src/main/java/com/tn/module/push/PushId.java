/*
 * Maps each view id name to one fixed int identifier through public static final int fields, with
 * no methods or shared state. These values share no class with the PushString constants, so an
 * equal name in both classes does not mean an equal value. As literal constants they are inlined
 * into callers, which need a rebuild when a value changes.
 */
package com.tn.module.push;

public final class PushId {
    public static final int app_icon = 2131362007;
    /**
     * app_name here holds 2131362008, while PushString.app_name holds 2131886147, so the two
     * same-named fields are not interchangeable.
     */
    public static final int app_name = 2131362008;
    public static final int btn_make = 2131362109;
    public static final int header_text = 2131362725;
    /**
     * include_notification_header, notification_header, header_text and lay_header are four
     * distinct values, so each names a different identifier.
     */
    public static final int include_notification_header = 2131362853;
    public static final int iv_content_cover = 2131362948;
    public static final int iv_gradient_image = 2131362970;
    public static final int iv_pic_1 = 2131363014;
    public static final int iv_push_close = 2131363026;
    public static final int lay_header = 2131363075;
    public static final int lay_pic = 2131363076;
    public static final int notification_button = 2131363444;
    public static final int notification_clear = 2131363445;
    public static final int notification_content_image = 2131363448;
    public static final int notification_content_tv = 2131363449;
    public static final int notification_header = 2131363451;
    public static final int notification_logo = 2131363454;
    public static final int notification_main_column = 2131363455;
    public static final int notification_refresh = 2131363459;
    public static final int notification_right_icon = 2131363460;
    public static final int notification_title_tv = 2131363463;
    public static final int notification_view = 2131363464;
    public static final int rl_push_layer = 2131363782;
    public static final int root_push_float = 2131363798;
    public static final int time = 2131364097;
    public static final int time_divider = 2131364098;
    public static final int tv_describe = 2131364243;
    public static final int tv_notify_content = 2131364329;
    public static final int tv_notify_title = 2131364330;
    public static final int tv_theme_title = 2131364400;
    public static final int tv_title = 2131364412;
}
