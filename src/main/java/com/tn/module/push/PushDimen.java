/*
 * Maps each dimension name used by the push notification views to one fixed int identifier through
 * public static final fields, with no methods or state. The 23 values run consecutively, from
 * 2131165813 on the first field to 2131165835 on the last, in the same order the names are
 * declared. As compile-time constants they are copied into calling classes, so those classes must
 * be rebuilt when a value here changes.
 */
package com.tn.module.push;

public final class PushDimen {
    public static final int new_notification_10 = 2131165813;
    public static final int new_notification_12 = 2131165814;
    public static final int new_notification_icon_image_w_h = 2131165815;
    public static final int new_notification_layout_big_p_b = 2131165816;
    public static final int new_notification_layout_p_b = 2131165817;
    public static final int new_notification_layout_p_s_e = 2131165818;
    public static final int new_notification_layout_p_t = 2131165819;
    public static final int new_push_notification_button_height = 2131165820;
    public static final int new_push_notification_button_width = 2131165821;
    public static final int new_push_notification_transition_content_image_height = 2131165822;
    public static final int new_push_notification_transition_content_image_width = 2131165823;
    public static final int new_push_notification_transition_emoticon_height = 2131165824;
    public static final int new_push_notification_transition_emoticon_width = 2131165825;
    /**
     * Apart from this one radius entry, the transition fields come in separate width and height
     * constants, so a caller sizing an image has to read both fields.
     */
    public static final int new_push_notification_transition_normal_large_radius = 2131165826;
    public static final int new_push_notification_transition_rectangle_content_height = 2131165827;
    public static final int new_push_notification_transition_rectangle_img_height = 2131165828;
    /**
     * The _s_collapse_ pair and the _s pairs below are independent constants with their own
     * values, not variants derived from the plain width and height fields above them.
     */
    public static final int new_push_notification_transition_rectangle_img_s_collapse_height = 2131165829;
    public static final int new_push_notification_transition_rectangle_img_s_collapse_width = 2131165830;
    public static final int new_push_notification_transition_rectangle_img_width = 2131165831;
    public static final int new_push_notification_transition_square_img_height = 2131165832;
    public static final int new_push_notification_transition_square_img_height_s = 2131165833;
    public static final int new_push_notification_transition_square_img_width = 2131165834;
    public static final int new_push_notification_transition_square_img_width_s = 2131165835;
}
