package app.res;

/**
 * Ids rise in declaration order but are not contiguous. abc_tooltip_exit is 2130771979 and
 * base_anim_in is 2130771992, so twelve ids between them have no field here. Stepping from one
 * field to the next by adding one works only inside runs such as the h_fragment ids, 2130772018 to
 * 2130772021.
 */
public final class AnimRes {
    /**
     * Fields given their value in the declaration are constant variables. Their values are copied
     * into every class that reads them at compile time, so a changed value reaches those classes
     * only once they are recompiled.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    /**
     * Blank final that must be assigned exactly once in the static block below. Because it is not
     * a constant expression, it cannot be used as a switch case label or an annotation value.
     */
    public static final int base_anim_in;
    public static final int base_anim_in_bottom = 2130771993;
    public static final int base_anim_out;
    public static final int base_anim_out_bottom = 2130771995;
    public static final int base_anim_stay;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771997;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771998;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771999;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130772000;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130772001;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130772002;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130772003;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130772004;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130772005;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130772006;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130772007;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130772008;
    public static final int design_bottom_sheet_slide_in = 2130772009;
    public static final int design_bottom_sheet_slide_out = 2130772010;
    public static final int design_snackbar_in = 2130772011;
    public static final int design_snackbar_out = 2130772012;
    public static final int fragment_fast_out_extra_slow_in = 2130772015;
    public static final int h_fragment_enter = 2130772018;
    public static final int h_fragment_exit = 2130772019;
    public static final int h_fragment_pop_enter = 2130772020;
    public static final int h_fragment_pop_exit = 2130772021;
    public static final int libui_ani_load_more = 2130772024;
    public static final int libui_anim_layout_bottom_out = 2130772025;
    public static final int libui_anim_trans_from_bottom = 2130772026;
    public static final int libui_base_dialog_in_vertical = 2130772027;
    public static final int libui_base_dialog_out_vertical = 2130772028;
    public static final int mtrl_bottom_sheet_slide_in = 2130772029;
    public static final int mtrl_bottom_sheet_slide_out = 2130772030;
    public static final int mtrl_card_lowers_interpolator = 2130772031;
    public static final int no_anim;
    public static final int pop_exit_no_anim = 2130772039;
    public static final int v_fragment_enter;
    public static final int v_fragment_exit;
    public static final int v_fragment_pop_enter;
    public static final int v_fragment_pop_exit;

    // Assigned here so these ids are not inlined as compile-time constants
    static {
        base_anim_in = 2130771992;
        base_anim_out = 2130771994;
        base_anim_stay = 2130771996;
        no_anim = 2130772033;
        v_fragment_enter = 2130772042;
        v_fragment_exit = 2130772043;
        v_fragment_pop_enter = 2130772044;
        v_fragment_pop_exit = 2130772045;
    }

}
