/*
 * Republishes the app's animation resource ids from R.anim under the same names, as int fields of
 * one final class, so other code can name an animation through app.res instead of through the
 * generated R class. Most fields copy their R.anim value in the declaration. The eight blank
 * finals are filled in by the static initializer when the class is first initialized, and every
 * later read returns that same value.
 */
package app.res;

import com.talriza.chat.R;

/**
 * Each field copies one R.anim id with an identical name, so renaming or removing an animation
 * resource fails compilation here rather than where the id is used.
 */
public final class AnimRes {
    public static final int abc_fade_in = R.anim.abc_fade_in;
    public static final int abc_fade_out = R.anim.abc_fade_out;
    public static final int abc_grow_fade_in_from_bottom = R.anim.abc_grow_fade_in_from_bottom;
    public static final int abc_popup_enter = R.anim.abc_popup_enter;
    public static final int abc_popup_exit = R.anim.abc_popup_exit;
    public static final int abc_shrink_fade_out_from_bottom = R.anim.abc_shrink_fade_out_from_bottom;
    public static final int abc_slide_in_bottom = R.anim.abc_slide_in_bottom;
    public static final int abc_slide_in_top = R.anim.abc_slide_in_top;
    public static final int abc_slide_out_bottom = R.anim.abc_slide_out_bottom;
    public static final int abc_slide_out_top = R.anim.abc_slide_out_top;
    public static final int abc_tooltip_enter = R.anim.abc_tooltip_enter;
    public static final int abc_tooltip_exit = R.anim.abc_tooltip_exit;
    /**
     * Declared without an initializer, so this is a blank final and not a constant variable: it
     * cannot appear as a switch case label or as an annotation value.
     */
    public static final int base_anim_in;
    public static final int base_anim_in_bottom = R.anim.base_anim_in_bottom;
    public static final int base_anim_out;
    public static final int base_anim_out_bottom = R.anim.base_anim_out_bottom;
    public static final int base_anim_stay;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = R.anim.btn_checkbox_to_checked_box_inner_merged_animation;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = R.anim.btn_checkbox_to_checked_box_outer_merged_animation;
    public static final int btn_checkbox_to_checked_icon_null_animation = R.anim.btn_checkbox_to_checked_icon_null_animation;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = R.anim.btn_checkbox_to_unchecked_box_inner_merged_animation;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = R.anim.btn_checkbox_to_unchecked_check_path_merged_animation;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = R.anim.btn_checkbox_to_unchecked_icon_null_animation;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = R.anim.btn_radio_to_off_mtrl_dot_group_animation;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = R.anim.btn_radio_to_off_mtrl_ring_outer_animation;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = R.anim.btn_radio_to_off_mtrl_ring_outer_path_animation;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = R.anim.btn_radio_to_on_mtrl_dot_group_animation;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = R.anim.btn_radio_to_on_mtrl_ring_outer_animation;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = R.anim.btn_radio_to_on_mtrl_ring_outer_path_animation;
    public static final int design_bottom_sheet_slide_in = R.anim.design_bottom_sheet_slide_in;
    public static final int design_bottom_sheet_slide_out = R.anim.design_bottom_sheet_slide_out;
    public static final int design_snackbar_in = R.anim.design_snackbar_in;
    public static final int design_snackbar_out = R.anim.design_snackbar_out;
    public static final int fragment_fast_out_extra_slow_in = R.anim.fragment_fast_out_extra_slow_in;
    public static final int h_fragment_enter = R.anim.h_fragment_enter;
    public static final int h_fragment_exit = R.anim.h_fragment_exit;
    public static final int h_fragment_pop_enter = R.anim.h_fragment_pop_enter;
    public static final int h_fragment_pop_exit = R.anim.h_fragment_pop_exit;
    public static final int libui_ani_load_more = R.anim.libui_ani_load_more;
    public static final int libui_anim_layout_bottom_out = R.anim.libui_anim_layout_bottom_out;
    public static final int libui_anim_trans_from_bottom = R.anim.libui_anim_trans_from_bottom;
    public static final int libui_base_dialog_in_vertical = R.anim.libui_base_dialog_in_vertical;
    public static final int libui_base_dialog_out_vertical = R.anim.libui_base_dialog_out_vertical;
    public static final int mtrl_bottom_sheet_slide_in = R.anim.mtrl_bottom_sheet_slide_in;
    public static final int mtrl_bottom_sheet_slide_out = R.anim.mtrl_bottom_sheet_slide_out;
    public static final int mtrl_card_lowers_interpolator = R.anim.mtrl_card_lowers_interpolator;
    /**
     * Like base_anim_in, this gets its value only from the static block below, which the language
     * runs before any code outside the class can read the field.
     */
    public static final int no_anim;
    public static final int pop_exit_no_anim = R.anim.pop_exit_no_anim;
    /**
     * The four v_fragment fields are blank finals, while the h_fragment fields above copy R.anim
     * in their declarations, so only the h_fragment ones can serve where a constant expression is
     * required, and then only if R.anim's own fields are constants.
     */
    public static final int v_fragment_enter;
    public static final int v_fragment_exit;
    public static final int v_fragment_pop_enter;
    public static final int v_fragment_pop_exit;

    // Assigned here so these ids are not inlined as compile-time constants
    static {
        // These assignments run once, in this textual order, during class initialization; each
        // blank final must be assigned exactly once here or the class does not compile.
        base_anim_in = R.anim.base_anim_in;
        base_anim_out = R.anim.base_anim_out;
        base_anim_stay = R.anim.base_anim_stay;
        no_anim = R.anim.no_anim;
        v_fragment_enter = R.anim.v_fragment_enter;
        v_fragment_exit = R.anim.v_fragment_exit;
        v_fragment_pop_enter = R.anim.v_fragment_pop_enter;
        v_fragment_pop_exit = R.anim.v_fragment_pop_exit;
    }

}
