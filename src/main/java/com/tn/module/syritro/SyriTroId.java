/*
 * Maps each view id name in the syritro module to one fixed int identifier through compile-time
 * int constants, with no methods or state. The gold_ login and unlogin entries each come as
 * separate _layout and _root values, so a caller must choose the exact one it needs. All 17 values
 * are distinct.
 */
package com.tn.module.syritro;

public final class SyriTroId {
    public static final int coin_common_pocket_svga = 2131362288;
    public static final int coin_in_pocket = 2131362289;
    public static final int coin_progress_view = 2131362290;
    public static final int coin_red_packet = 2131362291;
    public static final int coin_surprise_award_svga = 2131362292;
    public static final int coin_surprise_egg_svga = 2131362293;
    public static final int gold_login_layout = 2131362690;
    public static final int gold_login_root = 2131362691;
    public static final int gold_sup_layout = 2131362692;
    public static final int gold_sup_unlogin_layout = 2131362693;
    public static final int gold_unlogin_layout = 2131362694;
    public static final int gold_unlogin_root = 2131362695;
    public static final int iv_top = 2131363051;
    public static final int rl_layout = 2131363770;
    public static final int surprise_gold_view = 2131364008;
    public static final int surprise_round_tv = 2131364009;
    public static final int tv_content = 2131364233;
}
