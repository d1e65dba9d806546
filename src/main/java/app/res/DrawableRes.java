/*
 * Maps drawable resource names to fixed int ids, one public static final int per drawable, so
 * other code can refer to a drawable through app.res. Nothing here reads R: every id is a literal
 * written in this source, so each must equal the id the build assigns to that drawable, and a
 * regenerated resource table is not picked up automatically. Fields appear sorted by name and
 * their ids rise in that same order, with gaps where an id has no field here. Eleven ids are blank
 * finals whose literal is assigned in the static initializer instead of in the declaration.
 */
package app.res;

/**
 * Holds nothing but these constants; a new drawable is added as one field whose literal matches
 * the generated id, placed so the ascending id order down the file still holds.
 */
public final class DrawableRes {
    /**
     * The abc_ entries form one unbroken run of 79 ids, 2131230728 through 2131230806, each one
     * more than the line above; for example abc_btn_check_material at 2131230731 is followed by
     * abc_btn_check_material_anim at 2131230732.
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
     * After abc_vector_test at 2131230806 the next id here is 2131230836, a gap of 30; ids inside
     * such gaps belong to no field in this class, so a value in one cannot be mapped back to a
     * name through it.
     */
    public static final int avd_hide_password = 2131230836;
    public static final int avd_show_password = 2131230837;
    /**
     * base_ani_loading (2131230840) and libui_base_ani_loading (2131231861) are different ids, as
     * are base_empty_refresh_icon_selector (2131230845) and libui_base_empty_refresh_icon_selector
     * (2131231862), so the prefixed and unprefixed names are not interchangeable.
     */
    public static final int base_ani_loading = 2131230840;
    public static final int base_arr_posing = 2131230841;
    public static final int base_arr_posing_new = 2131230842;
    public static final int base_arr_view_more = 2131230843;
    public static final int base_bg_page = 2131230844;
    public static final int base_empty_refresh_icon_selector = 2131230845;
    public static final int base_refresh = 2131230846;
    /**
     * The bg_ ids are sparse, 2131230854, 2131230860, 2131230864, then 2131230982 and 2131230985,
     * so one field's id cannot be reached by adding one to its neighbour's.
     */
    public static final int bg_bounced = 2131230854;
    public static final int bg_button_normal = 2131230860;
    public static final int bg_cl37_r_2 = 2131230864;
    /**
     * bg_toast (2131230982) and utils_toast_bg at the end of the file (2131232215) are separate
     * drawables with separate ids.
     */
    public static final int bg_toast = 2131230982;
    public static final int bg_upload_tip = 2131230985;
    /**
     * btn_checkbox_ takes four consecutive ids, 2131231000 to 2131231003, and btn_radio_ another
     * four, 2131231028 to 2131231031; each checked, unchecked, on and off state and each
     * transition between them has its own id.
     */
    public static final int btn_checkbox_checked_mtrl = 2131231000;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231001;
    public static final int btn_checkbox_unchecked_mtrl = 2131231002;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231003;
    public static final int btn_radio_off_mtrl = 2131231028;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231029;
    public static final int btn_radio_on_mtrl = 2131231030;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231031;
    /**
     * camera_sharp_dialog_button (2131231201) is a different id from sharp_dialog_button
     * (2131232134) further down.
     */
    public static final int camera_sharp_dialog_button = 2131231201;
    /**
     * common_dialog_bg (2131231289) and libui_common_dialog_bg (2131231869) are distinct ids.
     */
    public static final int common_dialog_bg = 2131231289;
    public static final int common_full_open_on_phone = 2131231290;
    /**
     * The eighteen common_google_signin_btn_ entries run without a gap from 2131231291 to
     * 2131231308: nine icon_ ids, then nine text_ ids in the same pattern, so each icon_ id pairs
     * with the text_ id nine above it, e.g. icon_dark at 2131231291 and text_dark at 2131231300.
     */
    public static final int common_google_signin_btn_icon_dark = 2131231291;
    public static final int common_google_signin_btn_icon_dark_focused = 2131231292;
    public static final int common_google_signin_btn_icon_dark_normal = 2131231293;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131231294;
    public static final int common_google_signin_btn_icon_disabled = 2131231295;
    public static final int common_google_signin_btn_icon_light = 2131231296;
    public static final int common_google_signin_btn_icon_light_focused = 2131231297;
    public static final int common_google_signin_btn_icon_light_normal = 2131231298;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131231299;
    public static final int common_google_signin_btn_text_dark = 2131231300;
    public static final int common_google_signin_btn_text_dark_focused = 2131231301;
    public static final int common_google_signin_btn_text_dark_normal = 2131231302;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131231303;
    public static final int common_google_signin_btn_text_disabled = 2131231304;
    public static final int common_google_signin_btn_text_light = 2131231305;
    public static final int common_google_signin_btn_text_light_focused = 2131231306;
    public static final int common_google_signin_btn_text_light_normal = 2131231307;
    public static final int common_google_signin_btn_text_light_normal_background = 2131231308;
    /**
     * The five design_ ids are consecutive, 2131231317 to 2131231321.
     */
    public static final int design_fab_background = 2131231317;
    public static final int design_ic_visibility = 2131231318;
    public static final int design_ic_visibility_off = 2131231319;
    public static final int design_password_eye = 2131231320;
    public static final int design_snackbar_background = 2131231321;
    public static final int dialog_confirm = 2131231323;
    /**
     * The first of the eleven blank finals; its value 2131231325, assigned in the static block,
     * still keeps the ascending order, between dialog_confirm at 2131231323 and fragmentation_help
     * at 2131231462, and as a blank final it cannot serve as a switch case label.
     */
    public static final int dialog_selector;
    public static final int fragmentation_help;
    public static final int fragmentation_ic_expandable;
    public static final int fragmentation_ic_right;
    public static final int fragmentation_ic_stack;
    /**
     * googleg_ sits at 2131231476 and 2131231477, right after the fragmentation_ block, whose last
     * id is 2131231465.
     */
    public static final int googleg_disabled_color_18 = 2131231476;
    public static final int googleg_standard_color_18 = 2131231477;
    public static final int ic_clock_black_24dp = 2131231583;
    /**
     * The twelve ic_constellation_ ids are consecutive, from 2131231590 for aqu to 2131231601 for
     * vir, ordered alphabetically by the three-letter suffix.
     */
    public static final int ic_constellation_aqu = 2131231590;
    public static final int ic_constellation_ari = 2131231591;
    public static final int ic_constellation_can = 2131231592;
    public static final int ic_constellation_cap = 2131231593;
    public static final int ic_constellation_gem = 2131231594;
    public static final int ic_constellation_leo = 2131231595;
    public static final int ic_constellation_lib = 2131231596;
    public static final int ic_constellation_pis = 2131231597;
    public static final int ic_constellation_sag = 2131231598;
    public static final int ic_constellation_sco = 2131231599;
    public static final int ic_constellation_tau = 2131231600;
    public static final int ic_constellation_vir = 2131231601;
    public static final int ic_keyboard_black_24dp = 2131231629;
    public static final int ic_logo_black = 2131231638;
    public static final int ic_mtrl_checked_circle = 2131231642;
    public static final int ic_mtrl_chip_checked_black = 2131231643;
    public static final int ic_mtrl_chip_checked_circle = 2131231644;
    public static final int ic_mtrl_chip_close_circle = 2131231645;
    /**
     * jiazai_00000 to jiazai_00018 are nineteen consecutive ids starting at 2131231838, so suffix
     * n matches 2131231838 + n; jiazai_00005, for instance, is 2131231843 and jiazai_00018 is
     * 2131231856.
     */
    public static final int jiazai_00000 = 2131231838;
    public static final int jiazai_00001 = 2131231839;
    public static final int jiazai_00002 = 2131231840;
    public static final int jiazai_00003 = 2131231841;
    public static final int jiazai_00004 = 2131231842;
    public static final int jiazai_00005 = 2131231843;
    public static final int jiazai_00006 = 2131231844;
    public static final int jiazai_00007 = 2131231845;
    public static final int jiazai_00008 = 2131231846;
    public static final int jiazai_00009 = 2131231847;
    public static final int jiazai_00010 = 2131231848;
    public static final int jiazai_00011 = 2131231849;
    public static final int jiazai_00012 = 2131231850;
    public static final int jiazai_00013 = 2131231851;
    public static final int jiazai_00014 = 2131231852;
    public static final int jiazai_00015 = 2131231853;
    public static final int jiazai_00016 = 2131231854;
    public static final int jiazai_00017 = 2131231855;
    public static final int jiazai_00018 = 2131231856;
    /**
     * All 34 libui_ ids, 2131231861 to 2131231894, are consecutive with no gap.
     */
    public static final int libui_base_ani_loading = 2131231861;
    public static final int libui_base_empty_refresh_icon_selector = 2131231862;
    public static final int libui_bg_search_view = 2131231863;
    public static final int libui_bottom_dialog_bg = 2131231864;
    public static final int libui_bottom_dialog_bg_grey = 2131231865;
    public static final int libui_bottom_dialog_bg_shadow = 2131231866;
    public static final int libui_circle_blue_4dp = 2131231867;
    public static final int libui_circle_grey_4dp = 2131231868;
    public static final int libui_common_dialog_bg = 2131231869;
    public static final int libui_horizontal_progress_bar_style1 = 2131231870;
    public static final int libui_horizontal_progress_bar_style2 = 2131231871;
    public static final int libui_ic_check_selector = 2131231872;
    /**
     * Each libui button set lists disable, normal, pressed and selector in that order, e.g.
     * libui_main_btn_disable 2131231873 through libui_main_btn_selector 2131231876;
     * libui_sub_btn3_ has no disable entry, so its three ids run 2131231892 to 2131231894.
     */
    public static final int libui_main_btn_disable = 2131231873;
    public static final int libui_main_btn_normal = 2131231874;
    public static final int libui_main_btn_pressed = 2131231875;
    public static final int libui_main_btn_selector = 2131231876;
    public static final int libui_mask_cl45_30p = 2131231877;
    public static final int libui_mask_cl45_30p_to_0p = 2131231878;
    public static final int libui_mask_cl45_60p_to_0p = 2131231879;
    public static final int libui_mask_cl45_70p = 2131231880;
    public static final int libui_message_tip = 2131231881;
    public static final int libui_message_tip_6dp = 2131231882;
    public static final int libui_shape_round_corner_black = 2131231883;
    public static final int libui_sub_btn1_disable = 2131231884;
    public static final int libui_sub_btn1_normal = 2131231885;
    public static final int libui_sub_btn1_pressed = 2131231886;
    public static final int libui_sub_btn1_selector = 2131231887;
    public static final int libui_sub_btn2_disable = 2131231888;
    public static final int libui_sub_btn2_normal = 2131231889;
    public static final int libui_sub_btn2_pressed = 2131231890;
    public static final int libui_sub_btn2_selector = 2131231891;
    public static final int libui_sub_btn3_normal = 2131231892;
    public static final int libui_sub_btn3_pressed = 2131231893;
    public static final int libui_sub_btn3_selector = 2131231894;
    /**
     * The ten material_ ids are consecutive, 2131231904 to 2131231913.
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
    /**
     * The ten mtrl_ ids are consecutive, 2131231963 to 2131231972.
     */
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
     * The four new_dialog_ ids are consecutive, 2131231987 to 2131231990.
     */
    public static final int new_dialog_btn = 2131231987;
    public static final int new_dialog_button_p = 2131231988;
    public static final int new_dialog_button_ps = 2131231989;
    public static final int new_dialog_button_s = 2131231990;
    /**
     * notification_ ids run 2131232009 to 2131232015, then jump to 2131232020 for
     * notification_icon_background and to 2131232023 for the template ids, so this group is not
     * one continuous block.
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
    public static final int progress_upload_color = 2131232058;
    /**
     * shadow_left and shadow_right are blank finals set in the static block to 2131232117 and
     * 2131232118, between progress_upload_color at 2131232058 and sharp_dialog_button at
     * 2131232134.
     */
    public static final int shadow_left;
    public static final int shadow_right;
    public static final int sharp_dialog_button = 2131232134;
    public static final int sharp_dialog_button_c = 2131232135;
    public static final int sharp_dialog_button_p = 2131232136;
    /**
     * switch_btn_ and switchbt_ are four more blank finals, assigned 2131232155, 2131232156,
     * 2131232161 and 2131232162; switch_btn sorts first because the underscore precedes b in
     * character order.
     */
    public static final int switch_btn_pressed;
    public static final int switch_btn_unpressed;
    public static final int switchbt_bottom;
    public static final int switchbt_mask;
    /**
     * The three tab_indicator ids are consecutive, 2131232173 to 2131232175.
     */
    public static final int tab_indicator = 2131232173;
    public static final int tab_indicator_blue = 2131232174;
    public static final int tab_indicator_white = 2131232175;
    /**
     * The test_ ids are 2131232184 and 2131232185.
     */
    public static final int test_custom_background = 2131232184;
    public static final int test_level_drawable = 2131232185;
    /**
     * The tooltip_frame_ ids are 2131232190 and 2131232191.
     */
    public static final int tooltip_frame_dark = 2131232190;
    public static final int tooltip_frame_light = 2131232191;
    /**
     * At 2131232215 this is the largest id in the class and the last field declared.
     */
    public static final int utils_toast_bg = 2131232215;

    // Assigned here so these ids are not inlined as compile-time constants
    static {
        // Runs once during class initialization; each of the eleven blank finals must be assigned
        // here exactly once, and the values keep the declarations' ascending order, from
        // 2131231325 to 2131232162.
        dialog_selector = 2131231325;
        fragmentation_help = 2131231462;
        fragmentation_ic_expandable = 2131231463;
        fragmentation_ic_right = 2131231464;
        fragmentation_ic_stack = 2131231465;
        shadow_left = 2131232117;
        shadow_right = 2131232118;
        switch_btn_pressed = 2131232155;
        switch_btn_unpressed = 2131232156;
        switchbt_bottom = 2131232161;
        switchbt_mask = 2131232162;
    }
}
