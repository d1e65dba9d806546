/*
 * Maps six mipmap names to fixed int identifiers through compile-time constants that are copied
 * into any reader.
 */
package com.tn.module.push;

public final class PushMipmap {
    public static final int ic_launcher = 2131689644;
    public static final int ic_push_notification_shooting = 2131689663;
    public static final int ic_push_video_play = 2131689664;
    public static final int icon_push_lannetro_notification = 2131689730;
    public static final int push_common_default_header = 2131689833;
    public static final int push_notification_permanent_default_cover = 2131689834;
}
