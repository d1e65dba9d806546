/*
 * Maps each drawable name to one fixed int identifier through compile-time int constants, with no
 * methods or state. Readers compile the values into their own code, so editing a number here takes
 * effect in a caller only after it is recompiled.
 */
package com.tn.module.push;

public final class PushDrawable {
    public static final int ic_push_clear = 2131231667;
    public static final int ic_push_logo_black = 2131231668;
    public static final int icon_follower_default_avatar = 2131231728;
    public static final int push_bg_float = 2131232059;
    public static final int push_btn_float = 2131232060;
    public static final int push_ic_permanent_emoji = 2131232061;
    public static final int push_ic_refresh = 2131232062;
    public static final int push_ic_refresh_p = 2131232063;
    public static final int push_icon_close_push_float = 2131232064;
    /**
     * The plain, _normal and _pressed button entries are three separate identifiers with three
     * different values; choosing one does not imply the other two.
     */
    public static final int push_notification_button = 2131232066;
    public static final int push_notification_button_normal = 2131232067;
    public static final int push_notification_button_pressed = 2131232068;
    public static final int push_notification_gradient_gray = 2131232069;
    public static final int push_notification_gradual_black = 2131232070;
    public static final int push_notification_gradual_grey2 = 2131232071;
    public static final int push_notification_gradual_yellow = 2131232072;
    public static final int push_notification_refresh = 2131232073;
}
