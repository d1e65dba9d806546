/*
 * Maps each color name to one fixed int identifier through public static final fields; the class
 * has no methods and no mutable state. Each field is a primitive initialized with a literal, so it
 * is a compile-time constant that the compiler copies into every class reading it. A changed value
 * here therefore reaches callers only after they are recompiled too.
 */
package com.tn.module.push;

public final class PushColor {
    public static final int black = 2131099706;
    public static final int new_color_01a1a1a = 2131100247;
    public static final int new_color_0cbc7d2 = 2131100248;
    public static final int new_color_0daced0 = 2131100249;
    public static final int new_color_0e2d1b5 = 2131100250;
    public static final int new_color_251e32 = 2131100251;
    public static final int new_color_331c19 = 2131100252;
    public static final int new_color_392e4d = 2131100253;
    public static final int new_color_661f18 = 2131100254;
    /**
     * new_color_ff1a1a1a and new_color_01a1a1a differ only in their prefix, yet they are separate
     * entries with different values, so putting one in place of the other selects a different
     * identifier.
     */
    public static final int new_color_ff1a1a1a = 2131100255;
    public static final int new_color_ffcbc7d2 = 2131100256;
    public static final int new_color_ffd85f = 2131100257;
    public static final int new_color_ffdaced0 = 2131100258;
    public static final int new_color_ffe2d1b5 = 2131100259;
    /**
     * The 24 values in this class are all distinct, so any of them can serve as case labels in one
     * switch statement without a duplicate-label compile error.
     */
    public static final int new_color_notification_button_normal = 2131100260;
    public static final int new_color_notification_button_pressed = 2131100261;
    public static final int new_color_notification_header = 2131100262;
    public static final int new_color_notification_title = 2131100263;
    public static final int purple_200 = 2131100287;
    public static final int purple_500 = 2131100288;
    public static final int purple_700 = 2131100289;
    public static final int teal_200 = 2131100322;
    public static final int teal_700 = 2131100323;
    public static final int white = 2131100588;
}
