/*
 * Maps six layout names for the gold coin and guide views to int constants, which are copied into
 * reading classes at compile time.
 */
package com.tn.module.syritro;

public final class SyriTroLayout {
    public static final int gold_common_coin_layout = 2131558736;
    public static final int gold_common_play_view = 2131558737;
    public static final int gold_guide_float_layout = 2131558738;
    public static final int gold_surprise_coin_layout = 2131558739;
    public static final int gold_surprise_play_view = 2131558740;
    public static final int gold_un_login_layout = 2131558741;
}
