/*
 * Names a set of int ID values as static final fields, so code can refer to a name instead of a
 * raw number. Values strictly increase down the list, with tornetra_m_ad_close in its place
 * between tornetra_close and ic_clock_black_24dp, so no two fields share a value and each value
 * maps back to one name. Every field but tornetra_m_ad_close is a compile-time constant whose
 * value the compiler copies into each class that reads it.
 */
package resource;

/**
 * Declares no constructor, so the compiler supplies a public no-argument one; an instance holds no
 * state, and every field is read through the class.
 */
public final class DrawableIds {
    /**
     * First and longest run of consecutive values: from here through ad_action_but_bg each field
     * is one above the one before, from 2131230728 to 2131230807, eighty values with none skipped.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230728;
    public static final int abc_action_bar_item_background_material = 2131230729;
    public static final int abc_btn_borderless_material = 2131230730;
    public static final int abc_btn_check_material = 2131230731;
    public static final int abc_btn_check_material_anim = 2131230732;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230733;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230734;
    public static final int abc_btn_colored_material = 2131230735;
    public static final int abc_btn_default_mtrl_shape = 2131230736;
    public static final int abc_btn_radio_material = 2131230737;
    public static final int abc_btn_radio_material_anim = 2131230738;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230739;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230740;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230741;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230742;
    public static final int abc_cab_background_internal_bg = 2131230743;
    public static final int abc_cab_background_top_material = 2131230744;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230745;
    public static final int abc_control_background_material = 2131230746;
    public static final int abc_dialog_material_background = 2131230747;
    public static final int abc_edit_text_material = 2131230748;
    public static final int abc_ic_ab_back_material = 2131230749;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230750;
    public static final int abc_ic_clear_material = 2131230751;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230752;
    public static final int abc_ic_go_search_api_material = 2131230753;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230754;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230755;
    public static final int abc_ic_menu_overflow_material = 2131230756;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230757;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230758;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230759;
    public static final int abc_ic_search_api_material = 2131230760;
    public static final int abc_ic_voice_search_api_material = 2131230761;
    public static final int abc_item_background_holo_dark = 2131230762;
    public static final int abc_item_background_holo_light = 2131230763;
    public static final int abc_list_divider_material = 2131230764;
    public static final int abc_list_divider_mtrl_alpha = 2131230765;
    public static final int abc_list_focused_holo = 2131230766;
    public static final int abc_list_longpressed_holo = 2131230767;
    public static final int abc_list_pressed_holo_dark = 2131230768;
    public static final int abc_list_pressed_holo_light = 2131230769;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230770;
    public static final int abc_list_selector_background_transition_holo_light = 2131230771;
    public static final int abc_list_selector_disabled_holo_dark = 2131230772;
    public static final int abc_list_selector_disabled_holo_light = 2131230773;
    public static final int abc_list_selector_holo_dark = 2131230774;
    public static final int abc_list_selector_holo_light = 2131230775;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230776;
    public static final int abc_popup_background_mtrl_mult = 2131230777;
    public static final int abc_ratingbar_indicator_material = 2131230778;
    public static final int abc_ratingbar_material = 2131230779;
    public static final int abc_ratingbar_small_material = 2131230780;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230781;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230782;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230783;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230784;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230785;
    public static final int abc_seekbar_thumb_material = 2131230786;
    public static final int abc_seekbar_tick_mark_material = 2131230787;
    public static final int abc_seekbar_track_material = 2131230788;
    public static final int abc_spinner_mtrl_am_alpha = 2131230789;
    public static final int abc_spinner_textfield_background_material = 2131230790;
    public static final int abc_star_black_48dp = 2131230791;
    public static final int abc_star_half_black_48dp = 2131230792;
    public static final int abc_switch_thumb_material = 2131230793;
    public static final int abc_switch_track_mtrl_alpha = 2131230794;
    public static final int abc_tab_indicator_material = 2131230795;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
    public static final int abc_text_cursor_material = 2131230797;
    public static final int abc_text_select_handle_left_mtrl = 2131230798;
    public static final int abc_text_select_handle_middle_mtrl = 2131230799;
    public static final int abc_text_select_handle_right_mtrl = 2131230800;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230801;
    public static final int abc_textfield_default_mtrl_alpha = 2131230802;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230803;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230804;
    public static final int abc_textfield_search_material = 2131230805;
    public static final int abc_vector_test = 2131230806;
    /**
     * Because constants are copied into the classes that read them, changing a value here takes
     * effect in another class only once that class is recompiled.
     */
    public static final int ad_action_but_bg = 2131230807;
    /**
     * Values jump by six here, from 2131230807 to 2131230813; numbers between neighbouring fields
     * have no name in this class, so a value in such a gap matches no field here.
     */
    public static final int ad_choice = 2131230813;
    public static final int ad_error = 2131230814;
    public static final int ad_interstitial_bg = 2131230815;
    public static final int ad_pg = 2131230816;
    public static final int ad_skip_button = 2131230820;
    public static final int avd_hide_password = 2131230836;
    public static final int avd_show_password = 2131230837;
    public static final int bg_btn_no_network_vuid = 2131230855;
    /**
     * Two runs of four follow, 2131231000 to 2131231003 and 2131231028 to 2131231031; being
     * constants, these fields can serve as switch case labels.
     */
    public static final int btn_checkbox_checked_mtrl = 2131231000;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231001;
    public static final int btn_checkbox_unchecked_mtrl = 2131231002;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231003;
    public static final int btn_radio_off_mtrl = 2131231028;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231029;
    public static final int btn_radio_on_mtrl = 2131231030;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231031;
    public static final int design_fab_background = 2131231317;
    public static final int design_ic_visibility = 2131231318;
    public static final int design_ic_visibility_off = 2131231319;
    public static final int design_password_eye = 2131231320;
    public static final int design_snackbar_background = 2131231321;
    /**
     * Six consecutive values, 2131231479 to 2131231484, and together with the next field the run
     * reaches seven, though that seventh value is set in the static block rather than here.
     */
    public static final int tornetra_ad = 2131231479;
    public static final int tornetra_ad_big = 2131231480;
    public static final int tornetra_ad_close = 2131231481;
    public static final int tornetra_ad_logo_close = 2131231482;
    public static final int tornetra_bg_blue_radius = 2131231483;
    public static final int tornetra_close = 2131231484;
    /**
     * Blank final, assigned exactly once in the static initializer at the end of the class. It is
     * not initialized with a constant expression, so it is not a compile-time constant. Other
     * classes read it at run time instead of copying the number in, and it cannot serve as a
     * switch case label or annotation value. Its value, 2131231485, follows tornetra_close at
     * 2131231484.
     */
    public static final int tornetra_m_ad_close;
    /**
     * Values resume 98 above tornetra_m_ad_close, since 2131231583 minus 2131231485 is 98. Order
     * is by value, not by name, which is why ic_ and material_ fields come after the tornetra_
     * ones.
     */
    public static final int ic_clock_black_24dp = 2131231583;
    public static final int ic_keyboard_black_24dp = 2131231629;
    public static final int ic_mtrl_checked_circle = 2131231642;
    public static final int ic_mtrl_chip_checked_black = 2131231643;
    public static final int ic_mtrl_chip_checked_circle = 2131231644;
    public static final int ic_mtrl_chip_close_circle = 2131231645;
    public static final int ic_network_error_vuid = 2131231651;
    public static final int login_back_vuid = 2131231898;
    /**
     * Ten consecutive values from 2131231904 to 2131231913, then a gap of 50 before
     * mtrl_dialog_background at 2131231963.
     */
    public static final int material_cursor_drawable = 2131231904;
    public static final int material_ic_calendar_black_24dp = 2131231905;
    public static final int material_ic_clear_black_24dp = 2131231906;
    public static final int material_ic_edit_black_24dp = 2131231907;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231908;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231909;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231910;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231911;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231912;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231913;
    public static final int mtrl_dialog_background = 2131231963;
    public static final int mtrl_dropdown_arrow = 2131231964;
    public static final int mtrl_ic_arrow_drop_down = 2131231965;
    public static final int mtrl_ic_arrow_drop_up = 2131231966;
    public static final int mtrl_ic_cancel = 2131231967;
    public static final int mtrl_ic_error = 2131231968;
    public static final int mtrl_navigation_bar_item_background = 2131231969;
    public static final int mtrl_popupmenu_background = 2131231970;
    public static final int mtrl_popupmenu_background_dark = 2131231971;
    public static final int mtrl_tabs_default_indicator = 2131231972;
    public static final int navigation_empty_icon = 2131231983;
    /**
     * The notification_ fields are not one run: 2131232009 to 2131232015, then 2131232020, then
     * 2131232023 to 2131232025.
     */
    public static final int notification_action_background = 2131232009;
    public static final int notification_bg = 2131232010;
    public static final int notification_bg_low = 2131232011;
    public static final int notification_bg_low_normal = 2131232012;
    public static final int notification_bg_low_pressed = 2131232013;
    public static final int notification_bg_normal = 2131232014;
    public static final int notification_bg_normal_pressed = 2131232015;
    public static final int notification_icon_background = 2131232020;
    public static final int notification_template_icon_bg = 2131232023;
    public static final int notification_template_icon_low_bg = 2131232024;
    public static final int notification_tile_bg = 2131232025;
    public static final int notify_panel_notification_icon_bg = 2131232027;
    public static final int progress_gradient_bg_vuid = 2131232056;
    /**
     * Six consecutive values, 2131232141 to 2131232146, for the ssp_ fields.
     */
    public static final int ssp_bg_0052e2_4_4_4_4 = 2131232141;
    public static final int ssp_bg_border_radius_4 = 2131232142;
    public static final int ssp_bg_ffffff_0_0_8_8 = 2131232143;
    public static final int ssp_bg_white_radius = 2131232144;
    public static final int ssp_sdk_adlogo = 2131232145;
    public static final int ssp_sdk_cancel = 2131232146;
    public static final int test_custom_background = 2131232184;
    public static final int test_level_drawable = 2131232185;
    public static final int tooltip_frame_dark = 2131232190;
    /**
     * Largest value in the class, 2131232191, well inside the int range (Integer.MAX_VALUE is
     * 2147483647), so no field is negative.
     */
    public static final int tooltip_frame_light = 2131232191;

    static {
        // Runs once, when the class is initialized. Reading one of the compile-time constant
        // fields does not trigger that, since the value was copied into the reader; reading
        // tornetra_m_ad_close does, and it sees 2131231485 because this block completes first.
        // Removing this assignment, or adding a second, fails compilation, since a blank final
        // must be assigned exactly once.
        tornetra_m_ad_close = 2131231485;
    }
}
