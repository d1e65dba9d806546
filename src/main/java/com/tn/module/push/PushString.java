/*
 * Maps each string name used by the push code to one fixed int identifier through public static
 * final int fields, with no methods or state. These constants are copied into callers at compile
 * time, so callers are rebuilt when one changes. Names that differ only in a push_ or new_ prefix
 * each have their own value.
 */
package com.tn.module.push;

public final class PushString {
    /**
     * app_name and new_push_app_name hold different values, as does PushId.app_name, so each field
     * is a separate entry.
     */
    public static final int app_name = 2131886147;
    public static final int new_comment_at_video = 2131887157;
    public static final int new_comment_video = 2131887158;
    public static final int new_duet_you = 2131887159;
    public static final int new_followed_you = 2131887161;
    public static final int new_like_comment = 2131887163;
    public static final int new_like_video = 2131887164;
    public static final int new_login_from_viewcount = 2131887165;
    public static final int new_notice_duet = 2131887166;
    public static final int new_notification_comments = 2131887167;
    public static final int new_notification_followers = 2131887168;
    public static final int new_notification_header_divider_symbol = 2131887169;
    public static final int new_notification_like = 2131887170;
    public static final int new_notification_message = 2131887171;
    public static final int new_notification_reminders = 2131887172;
    public static final int new_notification_reminders_tips = 2131887173;
    public static final int new_notification_view = 2131887174;
    /**
     * The new_producer_incentive_doudi pair here and the push_producer_incentive_doudi pair below
     * have four distinct values, so a caller must pick the prefix it needs.
     */
    public static final int new_producer_incentive_doudi_content = 2131887175;
    public static final int new_producer_incentive_doudi_title = 2131887176;
    public static final int new_push_app_name = 2131887177;
    public static final int new_push_title = 2131887178;
    public static final int new_push_view = 2131887179;
    public static final int push_notification_view = 2131887332;
    public static final int push_producer_incentive_doudi_content = 2131887333;
    public static final int push_producer_incentive_doudi_title = 2131887334;
    public static final int push_slogan = 2131887335;
    public static final int push_start_shooting = 2131887336;
}
