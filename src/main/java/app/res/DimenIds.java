/*
 * Holds a flat table of named int constants in one final class, with one public static field per
 * name and no methods or logic that read or combine them. Every field except
 * default_status_bar_height is initialized with a literal, which makes it a constant variable that
 * the Java compiler copies into each class reading it. default_status_bar_height is left blank at
 * its declaration and filled in by the static block at the end, so it is read at run time instead.
 * The values rise in declaration order but skip numbers, so each name has to be used as its own
 * key rather than derived from a neighbour.
 */
package app.res;

/**
 * No constructor is declared, so Java supplies a public no-argument one. An instance would carry
 * no state of its own, because every field is static and is reached through the class name, as in
 * DimenIds.TextSizeHuge.
 */
public final class DimenIds {

    /**
     * This field, like every other one with a literal initializer, is a constant variable. A class
     * compiled against it holds the number itself rather than a reference to this field. Changing
     * 2131165184 here therefore leaves any already compiled reader on the old value until that
     * reader is compiled again, and reading the field never causes this class to be initialized.
     */
    public static final int ButtonMinWidth = 2131165184;

    /**
     * The TextSize group uses capitalized names, while most other fields use lower-case names
     * joined by underscores. Java names are case-sensitive, so TextSizeSmall and a lower-case text
     * size name such as abc_text_size_small_material are separate fields with separate values,
     * 2131165204 and 2131165285.
     */
    public static final int TextSizeHuge = 2131165199;

    public static final int TextSizeLarge = 2131165200;

    public static final int TextSizeMedium = 2131165201;

    public static final int TextSizeMini = 2131165202;

    public static final int TextSizeNormal = 2131165203;

    public static final int TextSizeSmall = 2131165204;

    public static final int TextSizeTiny = 2131165205;

    public static final int TextSizeXLarge = 2131165206;

    /**
     * The numbering is not contiguous: TextSizeXLarge just above is 2131165206, yet this field is
     * 2131165209 rather than 2131165207. Code that adds an offset to one field to reach another
     * would land on a number no field here holds, so each value has to be taken by name.
     */
    public static final int abc_action_bar_content_inset_material = 2131165209;

    public static final int abc_action_bar_content_inset_with_nav = 2131165210;

    public static final int abc_action_bar_default_height_material = 2131165211;

    public static final int abc_action_bar_default_padding_end_material = 2131165212;

    public static final int abc_action_bar_default_padding_start_material = 2131165213;

    public static final int abc_action_bar_elevation_material = 2131165214;

    public static final int abc_action_bar_icon_vertical_padding_material = 2131165215;

    public static final int abc_action_bar_overflow_padding_end_material = 2131165216;

    public static final int abc_action_bar_overflow_padding_start_material = 2131165217;

    public static final int abc_action_bar_stacked_max_height = 2131165218;

    public static final int abc_action_bar_stacked_tab_max_width = 2131165219;

    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165220;

    public static final int abc_action_bar_subtitle_top_margin_material = 2131165221;

    public static final int abc_action_button_min_height_material = 2131165222;

    public static final int abc_action_button_min_width_material = 2131165223;

    public static final int abc_action_button_min_width_overflow_material = 2131165224;

    public static final int abc_alert_dialog_button_bar_height = 2131165225;

    public static final int abc_alert_dialog_button_dimen = 2131165226;

    public static final int abc_button_inset_horizontal_material = 2131165227;

    public static final int abc_button_inset_vertical_material = 2131165228;

    public static final int abc_button_padding_horizontal_material = 2131165229;

    public static final int abc_button_padding_vertical_material = 2131165230;

    public static final int abc_cascading_menus_min_smallest_width = 2131165231;

    public static final int abc_config_prefDialogWidth = 2131165232;

    public static final int abc_control_corner_material = 2131165233;

    public static final int abc_control_inset_material = 2131165234;

    public static final int abc_control_padding_material = 2131165235;

    public static final int abc_dialog_corner_radius_material = 2131165236;

    public static final int abc_dialog_fixed_height_major = 2131165237;

    public static final int abc_dialog_fixed_height_minor = 2131165238;

    public static final int abc_dialog_fixed_width_major = 2131165239;

    public static final int abc_dialog_fixed_width_minor = 2131165240;

    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165241;

    public static final int abc_dialog_list_padding_top_no_title = 2131165242;

    public static final int abc_dialog_min_width_major = 2131165243;

    public static final int abc_dialog_min_width_minor = 2131165244;

    public static final int abc_dialog_padding_material = 2131165245;

    public static final int abc_dialog_padding_top_material = 2131165246;

    public static final int abc_dialog_title_divider_material = 2131165247;

    /**
     * These abc_-prefixed alpha names look like the unprefixed disabled_alpha_material_dark and
     * disabled_alpha_material_light further down, but they hold different numbers: 2131165248 here
     * against 2131165430 there. Swapping one name for the other changes which value a caller gets.
     */
    public static final int abc_disabled_alpha_material_dark = 2131165248;

    public static final int abc_disabled_alpha_material_light = 2131165249;

    public static final int abc_dropdownitem_icon_width = 2131165250;

    public static final int abc_dropdownitem_text_padding_left = 2131165251;

    public static final int abc_dropdownitem_text_padding_right = 2131165252;

    public static final int abc_edit_text_inset_bottom_material = 2131165253;

    public static final int abc_edit_text_inset_horizontal_material = 2131165254;

    public static final int abc_edit_text_inset_top_material = 2131165255;

    public static final int abc_floating_window_z = 2131165256;

    public static final int abc_list_item_height_large_material = 2131165257;

    public static final int abc_list_item_height_material = 2131165258;

    public static final int abc_list_item_height_small_material = 2131165259;

    public static final int abc_list_item_padding_horizontal_material = 2131165260;

    public static final int abc_panel_menu_list_width = 2131165261;

    public static final int abc_progress_bar_height_material = 2131165262;

    public static final int abc_search_view_preferred_height = 2131165263;

    public static final int abc_search_view_preferred_width = 2131165264;

    public static final int abc_seekbar_track_background_height_material = 2131165265;

    public static final int abc_seekbar_track_progress_height_material = 2131165266;

    public static final int abc_select_dialog_padding_start_material = 2131165267;

    public static final int abc_star_big = 2131165268;

    public static final int abc_star_medium = 2131165269;

    public static final int abc_star_small = 2131165270;

    public static final int abc_switch_padding = 2131165271;

    public static final int abc_text_size_body_1_material = 2131165272;

    public static final int abc_text_size_body_2_material = 2131165273;

    public static final int abc_text_size_button_material = 2131165274;

    public static final int abc_text_size_caption_material = 2131165275;

    public static final int abc_text_size_display_1_material = 2131165276;

    public static final int abc_text_size_display_2_material = 2131165277;

    public static final int abc_text_size_display_3_material = 2131165278;

    public static final int abc_text_size_display_4_material = 2131165279;

    public static final int abc_text_size_headline_material = 2131165280;

    public static final int abc_text_size_large_material = 2131165281;

    public static final int abc_text_size_medium_material = 2131165282;

    public static final int abc_text_size_menu_header_material = 2131165283;

    public static final int abc_text_size_menu_material = 2131165284;

    public static final int abc_text_size_small_material = 2131165285;

    public static final int abc_text_size_subhead_material = 2131165286;

    public static final int abc_text_size_subtitle_material_toolbar = 2131165287;

    public static final int abc_text_size_title_material = 2131165288;

    public static final int abc_text_size_title_material_toolbar = 2131165289;

    /**
     * action_bar_size, toolbar_height and abc_action_bar_default_height_material all have
     * height-like names, yet each is a separate constant: 2131165290, 2131165972 and 2131165211.
     * Nothing in this class links them, so changing one leaves the others as they are.
     */
    public static final int action_bar_size = 2131165290;

    public static final int appcompat_dialog_background_inset = 2131165316;

    public static final int base_empty_top_margin_b = 2131165317;

    public static final int camera_editor_exit_dialog_width = 2131165327;

    public static final int cardview_compat_inset_shadow = 2131165338;

    public static final int cardview_default_elevation = 2131165339;

    public static final int cardview_default_radius = 2131165340;

    public static final int clock_face_margin_start = 2131165343;

    public static final int common_empty_txt_bottom_margin = 2131165361;

    public static final int compat_button_inset_horizontal_material = 2131165362;

    public static final int compat_button_inset_vertical_material = 2131165363;

    public static final int compat_button_padding_horizontal_material = 2131165364;

    public static final int compat_button_padding_vertical_material = 2131165365;

    public static final int compat_control_corner_material = 2131165366;

    public static final int compat_notification_large_icon_max_height = 2131165367;

    public static final int compat_notification_large_icon_max_width = 2131165368;

    /**
     * default_dimension is an ordinary literal constant like its neighbours; only the field right
     * after it is set differently. The value the static block gives that field, 2131165374, lies
     * between this one and design_appbar_elevation at 2131165376, which keeps the rising order
     * intact.
     */
    public static final int default_dimension = 2131165373;

    /**
     * Declared without a value, this is a blank final. It must be assigned exactly once, which the
     * static block at the end of the class does, and either a second assignment or a missing one
     * is a compile error. Because it is not a constant variable, readers fetch it at run time, and
     * the first such read triggers initialization of this class. It also cannot appear where Java
     * demands a constant expression, such as a switch case label or an annotation element,
     * although every literal-initialized field here can.
     */
    public static final int default_status_bar_height;

    public static final int design_appbar_elevation = 2131165376;

    public static final int design_bottom_navigation_active_item_max_width = 2131165377;

    public static final int design_bottom_navigation_active_item_min_width = 2131165378;

    public static final int design_bottom_navigation_active_text_size = 2131165379;

    public static final int design_bottom_navigation_elevation = 2131165380;

    public static final int design_bottom_navigation_height = 2131165381;

    public static final int design_bottom_navigation_icon_size = 2131165382;

    public static final int design_bottom_navigation_item_max_width = 2131165383;

    public static final int design_bottom_navigation_item_min_width = 2131165384;

    public static final int design_bottom_navigation_label_padding = 2131165385;

    public static final int design_bottom_navigation_margin = 2131165386;

    public static final int design_bottom_navigation_shadow_height = 2131165387;

    public static final int design_bottom_navigation_text_size = 2131165388;

    public static final int design_bottom_sheet_elevation = 2131165389;

    public static final int design_bottom_sheet_modal_elevation = 2131165390;

    public static final int design_bottom_sheet_peek_height_min = 2131165391;

    public static final int design_fab_border_width = 2131165392;

    public static final int design_fab_elevation = 2131165393;

    public static final int design_fab_image_size = 2131165394;

    public static final int design_fab_size_mini = 2131165395;

    public static final int design_fab_size_normal = 2131165396;

    public static final int design_fab_translation_z_hovered_focused = 2131165397;

    public static final int design_fab_translation_z_pressed = 2131165398;

    public static final int design_navigation_elevation = 2131165399;

    public static final int design_navigation_icon_padding = 2131165400;

    public static final int design_navigation_icon_size = 2131165401;

    public static final int design_navigation_item_horizontal_padding = 2131165402;

    public static final int design_navigation_item_icon_padding = 2131165403;

    public static final int design_navigation_max_width = 2131165404;

    public static final int design_navigation_padding_bottom = 2131165405;

    public static final int design_navigation_separator_vertical_padding = 2131165406;

    public static final int design_snackbar_action_inline_max_width = 2131165407;

    public static final int design_snackbar_action_text_color_alpha = 2131165408;

    public static final int design_snackbar_background_corner_radius = 2131165409;

    public static final int design_snackbar_elevation = 2131165410;

    public static final int design_snackbar_extra_spacing_horizontal = 2131165411;

    public static final int design_snackbar_max_width = 2131165412;

    public static final int design_snackbar_min_width = 2131165413;

    public static final int design_snackbar_padding_horizontal = 2131165414;

    public static final int design_snackbar_padding_vertical = 2131165415;

    public static final int design_snackbar_padding_vertical_2lines = 2131165416;

    public static final int design_snackbar_text_size = 2131165417;

    public static final int design_tab_max_width = 2131165418;

    public static final int design_tab_scrollable_min_width = 2131165419;

    public static final int design_tab_text_size = 2131165420;

    public static final int design_tab_text_size_2line = 2131165421;

    public static final int design_textinput_caption_translate_y = 2131165422;

    public static final int dialog_login_height = 2131165423;

    public static final int dialog_login_width = 2131165424;

    public static final int disabled_alpha_material_dark = 2131165430;

    public static final int disabled_alpha_material_light = 2131165431;

    public static final int fastscroll_default_thickness = 2131165491;

    public static final int fastscroll_margin = 2131165492;

    public static final int fastscroll_minimum_range = 2131165493;

    /**
     * header_size_1 through header_size_4 take consecutive numbers, 2131165495 to 2131165498, and
     * list_height_1 through list_height_4 below do the same, 2131165560 to 2131165563. The
     * trailing digit in each name is not the stored value. Computing header_size_1 + 3 gives
     * 2131165498 only while these four stay consecutive; the gaps elsewhere in the table show that
     * runs are not always unbroken.
     */
    public static final int header_size_1 = 2131165495;

    public static final int header_size_2 = 2131165496;

    public static final int header_size_3 = 2131165497;

    public static final int header_size_4 = 2131165498;

    public static final int highlight_alpha_material_colored = 2131165499;

    public static final int highlight_alpha_material_dark = 2131165500;

    public static final int highlight_alpha_material_light = 2131165501;

    public static final int hint_alpha_material_dark = 2131165502;

    public static final int hint_alpha_material_light = 2131165503;

    public static final int hint_pressed_alpha_material_dark = 2131165504;

    public static final int hint_pressed_alpha_material_light = 2131165505;

    /**
     * Names here speak of velocity and scroll per frame, but each field holds a plain number such
     * as 2131165555, like every other field. The class records no unit or kind alongside the
     * value, so any meaning a caller attaches comes from where the number is used, not from here.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165553;

    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165554;

    public static final int item_touch_helper_swipe_escape_velocity = 2131165555;

    public static final int left_margin = 2131165559;

    public static final int list_height_1 = 2131165560;

    public static final int list_height_2 = 2131165561;

    public static final int list_height_3 = 2131165562;

    public static final int list_height_4 = 2131165563;

    public static final int main_btn_radius = 2131165574;

    public static final int material_bottom_sheet_max_width = 2131165575;

    public static final int material_clock_display_padding = 2131165576;

    public static final int material_clock_face_margin_top = 2131165577;

    public static final int material_clock_hand_center_dot_radius = 2131165578;

    public static final int material_clock_hand_padding = 2131165579;

    public static final int material_clock_hand_stroke_width = 2131165580;

    public static final int material_clock_number_text_size = 2131165581;

    public static final int material_clock_period_toggle_height = 2131165582;

    public static final int material_clock_period_toggle_margin_left = 2131165583;

    public static final int material_clock_period_toggle_width = 2131165584;

    public static final int material_clock_size = 2131165585;

    public static final int material_cursor_inset_bottom = 2131165586;

    public static final int material_cursor_inset_top = 2131165587;

    public static final int material_cursor_width = 2131165588;

    public static final int material_emphasis_disabled = 2131165589;

    public static final int material_emphasis_high_type = 2131165590;

    public static final int material_emphasis_medium = 2131165591;

    public static final int material_filled_edittext_font_1_3_padding_bottom = 2131165592;

    public static final int material_filled_edittext_font_1_3_padding_top = 2131165593;

    public static final int material_filled_edittext_font_2_0_padding_bottom = 2131165594;

    public static final int material_filled_edittext_font_2_0_padding_top = 2131165595;

    public static final int material_font_1_3_box_collapsed_padding_top = 2131165596;

    public static final int material_font_2_0_box_collapsed_padding_top = 2131165597;

    public static final int material_helper_text_default_padding_top = 2131165598;

    public static final int material_helper_text_font_1_3_padding_horizontal = 2131165599;

    public static final int material_helper_text_font_1_3_padding_top = 2131165600;

    public static final int material_input_text_to_prefix_suffix_padding = 2131165601;

    public static final int material_text_view_test_line_height = 2131165602;

    public static final int material_text_view_test_line_height_override = 2131165603;

    public static final int material_textinput_default_width = 2131165604;

    public static final int material_textinput_max_width = 2131165605;

    public static final int material_textinput_min_width = 2131165606;

    public static final int material_time_picker_minimum_screen_height = 2131165607;

    public static final int material_time_picker_minimum_screen_width = 2131165608;

    public static final int material_timepicker_dialog_buttons_margin_top = 2131165609;

    public static final int mtrl_alert_dialog_background_inset_bottom = 2131165610;

    public static final int mtrl_alert_dialog_background_inset_end = 2131165611;

    public static final int mtrl_alert_dialog_background_inset_start = 2131165612;

    public static final int mtrl_alert_dialog_background_inset_top = 2131165613;

    public static final int mtrl_alert_dialog_picker_background_inset = 2131165614;

    public static final int mtrl_badge_horizontal_edge_offset = 2131165615;

    public static final int mtrl_badge_long_text_horizontal_padding = 2131165616;

    public static final int mtrl_badge_radius = 2131165617;

    public static final int mtrl_badge_text_horizontal_edge_offset = 2131165618;

    public static final int mtrl_badge_text_size = 2131165619;

    public static final int mtrl_badge_toolbar_action_menu_item_horizontal_offset = 2131165620;

    public static final int mtrl_badge_toolbar_action_menu_item_vertical_offset = 2131165621;

    public static final int mtrl_badge_with_text_radius = 2131165622;

    public static final int mtrl_bottomappbar_fabOffsetEndMode = 2131165623;

    public static final int mtrl_bottomappbar_fab_bottom_margin = 2131165624;

    public static final int mtrl_bottomappbar_fab_cradle_margin = 2131165625;

    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131165626;

    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131165627;

    public static final int mtrl_bottomappbar_height = 2131165628;

    public static final int mtrl_btn_corner_radius = 2131165629;

    public static final int mtrl_btn_dialog_btn_min_width = 2131165630;

    public static final int mtrl_btn_disabled_elevation = 2131165631;

    public static final int mtrl_btn_disabled_z = 2131165632;

    public static final int mtrl_btn_elevation = 2131165633;

    public static final int mtrl_btn_focused_z = 2131165634;

    public static final int mtrl_btn_hovered_z = 2131165635;

    public static final int mtrl_btn_icon_btn_padding_left = 2131165636;

    public static final int mtrl_btn_icon_padding = 2131165637;

    public static final int mtrl_btn_inset = 2131165638;

    public static final int mtrl_btn_letter_spacing = 2131165639;

    public static final int mtrl_btn_max_width = 2131165640;

    public static final int mtrl_btn_padding_bottom = 2131165641;

    public static final int mtrl_btn_padding_left = 2131165642;

    public static final int mtrl_btn_padding_right = 2131165643;

    public static final int mtrl_btn_padding_top = 2131165644;

    public static final int mtrl_btn_pressed_z = 2131165645;

    public static final int mtrl_btn_snackbar_margin_horizontal = 2131165646;

    public static final int mtrl_btn_stroke_size = 2131165647;

    public static final int mtrl_btn_text_btn_icon_padding = 2131165648;

    public static final int mtrl_btn_text_btn_padding_left = 2131165649;

    public static final int mtrl_btn_text_btn_padding_right = 2131165650;

    public static final int mtrl_btn_text_size = 2131165651;

    public static final int mtrl_btn_z = 2131165652;

    public static final int mtrl_calendar_action_confirm_button_min_width = 2131165653;

    public static final int mtrl_calendar_action_height = 2131165654;

    public static final int mtrl_calendar_action_padding = 2131165655;

    public static final int mtrl_calendar_bottom_padding = 2131165656;

    public static final int mtrl_calendar_content_padding = 2131165657;

    public static final int mtrl_calendar_day_corner = 2131165658;

    public static final int mtrl_calendar_day_height = 2131165659;

    public static final int mtrl_calendar_day_horizontal_padding = 2131165660;

    public static final int mtrl_calendar_day_today_stroke = 2131165661;

    public static final int mtrl_calendar_day_vertical_padding = 2131165662;

    public static final int mtrl_calendar_day_width = 2131165663;

    public static final int mtrl_calendar_days_of_week_height = 2131165664;

    public static final int mtrl_calendar_dialog_background_inset = 2131165665;

    public static final int mtrl_calendar_header_content_padding = 2131165666;

    public static final int mtrl_calendar_header_content_padding_fullscreen = 2131165667;

    public static final int mtrl_calendar_header_divider_thickness = 2131165668;

    public static final int mtrl_calendar_header_height = 2131165669;

    public static final int mtrl_calendar_header_height_fullscreen = 2131165670;

    public static final int mtrl_calendar_header_selection_line_height = 2131165671;

    public static final int mtrl_calendar_header_text_padding = 2131165672;

    public static final int mtrl_calendar_header_toggle_margin_bottom = 2131165673;

    public static final int mtrl_calendar_header_toggle_margin_top = 2131165674;

    public static final int mtrl_calendar_landscape_header_width = 2131165675;

    public static final int mtrl_calendar_maximum_default_fullscreen_minor_axis = 2131165676;

    public static final int mtrl_calendar_month_horizontal_padding = 2131165677;

    public static final int mtrl_calendar_month_vertical_padding = 2131165678;

    public static final int mtrl_calendar_navigation_bottom_padding = 2131165679;

    public static final int mtrl_calendar_navigation_height = 2131165680;

    public static final int mtrl_calendar_navigation_top_padding = 2131165681;

    public static final int mtrl_calendar_pre_l_text_clip_padding = 2131165682;

    public static final int mtrl_calendar_selection_baseline_to_top_fullscreen = 2131165683;

    public static final int mtrl_calendar_selection_text_baseline_to_bottom = 2131165684;

    public static final int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 2131165685;

    public static final int mtrl_calendar_selection_text_baseline_to_top = 2131165686;

    public static final int mtrl_calendar_text_input_padding_top = 2131165687;

    public static final int mtrl_calendar_title_baseline_to_top = 2131165688;

    public static final int mtrl_calendar_title_baseline_to_top_fullscreen = 2131165689;

    public static final int mtrl_calendar_year_corner = 2131165690;

    public static final int mtrl_calendar_year_height = 2131165691;

    public static final int mtrl_calendar_year_horizontal_padding = 2131165692;

    public static final int mtrl_calendar_year_vertical_padding = 2131165693;

    public static final int mtrl_calendar_year_width = 2131165694;

    public static final int mtrl_card_checked_icon_margin = 2131165695;

    public static final int mtrl_card_checked_icon_size = 2131165696;

    public static final int mtrl_card_corner_radius = 2131165697;

    public static final int mtrl_card_dragged_z = 2131165698;

    public static final int mtrl_card_elevation = 2131165699;

    public static final int mtrl_card_spacing = 2131165700;

    public static final int mtrl_chip_pressed_translation_z = 2131165701;

    public static final int mtrl_chip_text_size = 2131165702;

    public static final int mtrl_edittext_rectangle_top_offset = 2131165703;

    public static final int mtrl_exposed_dropdown_menu_popup_elevation = 2131165704;

    public static final int mtrl_exposed_dropdown_menu_popup_vertical_offset = 2131165705;

    public static final int mtrl_exposed_dropdown_menu_popup_vertical_padding = 2131165706;

    public static final int mtrl_extended_fab_bottom_padding = 2131165707;

    public static final int mtrl_extended_fab_corner_radius = 2131165708;

    public static final int mtrl_extended_fab_disabled_elevation = 2131165709;

    public static final int mtrl_extended_fab_disabled_translation_z = 2131165710;

    public static final int mtrl_extended_fab_elevation = 2131165711;

    public static final int mtrl_extended_fab_end_padding = 2131165712;

    public static final int mtrl_extended_fab_end_padding_icon = 2131165713;

    public static final int mtrl_extended_fab_icon_size = 2131165714;

    public static final int mtrl_extended_fab_icon_text_spacing = 2131165715;

    public static final int mtrl_extended_fab_min_height = 2131165716;

    public static final int mtrl_extended_fab_min_width = 2131165717;

    public static final int mtrl_extended_fab_start_padding = 2131165718;

    public static final int mtrl_extended_fab_start_padding_icon = 2131165719;

    public static final int mtrl_extended_fab_top_padding = 2131165720;

    public static final int mtrl_extended_fab_translation_z_base = 2131165721;

    public static final int mtrl_extended_fab_translation_z_hovered_focused = 2131165722;

    public static final int mtrl_extended_fab_translation_z_pressed = 2131165723;

    public static final int mtrl_fab_elevation = 2131165724;

    public static final int mtrl_fab_min_touch_target = 2131165725;

    public static final int mtrl_fab_translation_z_hovered_focused = 2131165726;

    public static final int mtrl_fab_translation_z_pressed = 2131165727;

    public static final int mtrl_high_ripple_default_alpha = 2131165728;

    public static final int mtrl_high_ripple_focused_alpha = 2131165729;

    public static final int mtrl_high_ripple_hovered_alpha = 2131165730;

    public static final int mtrl_high_ripple_pressed_alpha = 2131165731;

    public static final int mtrl_large_touch_target = 2131165732;

    public static final int mtrl_low_ripple_default_alpha = 2131165733;

    public static final int mtrl_low_ripple_focused_alpha = 2131165734;

    public static final int mtrl_low_ripple_hovered_alpha = 2131165735;

    public static final int mtrl_low_ripple_pressed_alpha = 2131165736;

    public static final int mtrl_min_touch_target_size = 2131165737;

    public static final int mtrl_navigation_bar_item_default_icon_size = 2131165738;

    public static final int mtrl_navigation_bar_item_default_margin = 2131165739;

    public static final int mtrl_navigation_elevation = 2131165740;

    public static final int mtrl_navigation_item_horizontal_padding = 2131165741;

    public static final int mtrl_navigation_item_icon_padding = 2131165742;

    public static final int mtrl_navigation_item_icon_size = 2131165743;

    public static final int mtrl_navigation_item_shape_horizontal_margin = 2131165744;

    public static final int mtrl_navigation_item_shape_vertical_margin = 2131165745;

    public static final int mtrl_navigation_rail_active_text_size = 2131165746;

    public static final int mtrl_navigation_rail_compact_width = 2131165747;

    public static final int mtrl_navigation_rail_default_width = 2131165748;

    public static final int mtrl_navigation_rail_elevation = 2131165749;

    public static final int mtrl_navigation_rail_icon_margin = 2131165750;

    public static final int mtrl_navigation_rail_icon_size = 2131165751;

    public static final int mtrl_navigation_rail_margin = 2131165752;

    public static final int mtrl_navigation_rail_text_bottom_margin = 2131165753;

    public static final int mtrl_navigation_rail_text_size = 2131165754;

    public static final int mtrl_progress_circular_inset = 2131165755;

    public static final int mtrl_progress_circular_inset_extra_small = 2131165756;

    public static final int mtrl_progress_circular_inset_medium = 2131165757;

    public static final int mtrl_progress_circular_inset_small = 2131165758;

    public static final int mtrl_progress_circular_radius = 2131165759;

    public static final int mtrl_progress_circular_size = 2131165760;

    public static final int mtrl_progress_circular_size_extra_small = 2131165761;

    public static final int mtrl_progress_circular_size_medium = 2131165762;

    public static final int mtrl_progress_circular_size_small = 2131165763;

    public static final int mtrl_progress_circular_track_thickness_extra_small = 2131165764;

    public static final int mtrl_progress_circular_track_thickness_medium = 2131165765;

    public static final int mtrl_progress_circular_track_thickness_small = 2131165766;

    public static final int mtrl_progress_indicator_full_rounded_corner_radius = 2131165767;

    public static final int mtrl_progress_track_thickness = 2131165768;

    public static final int mtrl_shape_corner_size_large_component = 2131165769;

    public static final int mtrl_shape_corner_size_medium_component = 2131165770;

    public static final int mtrl_shape_corner_size_small_component = 2131165771;

    public static final int mtrl_slider_halo_radius = 2131165772;

    public static final int mtrl_slider_label_padding = 2131165773;

    public static final int mtrl_slider_label_radius = 2131165774;

    public static final int mtrl_slider_label_square_side = 2131165775;

    public static final int mtrl_slider_thumb_elevation = 2131165776;

    public static final int mtrl_slider_thumb_radius = 2131165777;

    public static final int mtrl_slider_track_height = 2131165778;

    public static final int mtrl_slider_track_side_padding = 2131165779;

    public static final int mtrl_slider_track_top = 2131165780;

    public static final int mtrl_slider_widget_height = 2131165781;

    public static final int mtrl_snackbar_action_text_color_alpha = 2131165782;

    public static final int mtrl_snackbar_background_corner_radius = 2131165783;

    public static final int mtrl_snackbar_background_overlay_color_alpha = 2131165784;

    public static final int mtrl_snackbar_margin = 2131165785;

    public static final int mtrl_snackbar_message_margin_horizontal = 2131165786;

    public static final int mtrl_snackbar_padding_horizontal = 2131165787;

    public static final int mtrl_switch_thumb_elevation = 2131165788;

    public static final int mtrl_textinput_box_corner_radius_medium = 2131165789;

    public static final int mtrl_textinput_box_corner_radius_small = 2131165790;

    public static final int mtrl_textinput_box_label_cutout_padding = 2131165791;

    public static final int mtrl_textinput_box_stroke_width_default = 2131165792;

    public static final int mtrl_textinput_box_stroke_width_focused = 2131165793;

    public static final int mtrl_textinput_counter_margin_start = 2131165794;

    public static final int mtrl_textinput_end_icon_margin_start = 2131165795;

    public static final int mtrl_textinput_outline_box_expanded_padding = 2131165796;

    public static final int mtrl_textinput_start_icon_margin_end = 2131165797;

    public static final int mtrl_toolbar_default_height = 2131165798;

    public static final int mtrl_tooltip_arrowSize = 2131165799;

    public static final int mtrl_tooltip_cornerSize = 2131165800;

    public static final int mtrl_tooltip_minHeight = 2131165801;

    public static final int mtrl_tooltip_minWidth = 2131165802;

    public static final int mtrl_tooltip_padding = 2131165803;

    public static final int mtrl_transition_shared_axis_slide_distance = 2131165804;

    public static final int notification_action_icon_size = 2131165836;

    public static final int notification_action_text_size = 2131165837;

    public static final int notification_big_circle_margin = 2131165838;

    public static final int notification_content_margin_start = 2131165839;

    /**
     * Even within one prefix the numbers skip. notification_content_margin_start just above is
     * 2131165839, while this field is 2131165843, so stepping through the notification_ names by
     * adding 1 would miss this field and its neighbour.
     */
    public static final int notification_large_icon_height = 2131165843;

    public static final int notification_large_icon_width = 2131165844;

    public static final int notification_main_column_padding_top = 2131165849;

    public static final int notification_media_narrow_margin = 2131165850;

    public static final int notification_right_icon_size = 2131165851;

    public static final int notification_right_side_padding_top = 2131165852;

    public static final int notification_small_icon_background_padding = 2131165854;

    public static final int notification_small_icon_size_as_large = 2131165855;

    public static final int notification_subtext_size = 2131165856;

    public static final int notification_top_pad = 2131165857;

    public static final int notification_top_pad_large_text = 2131165858;

    public static final int right_margin = 2131165927;

    public static final int subtitle_corner_radius = 2131165943;

    public static final int subtitle_outline_width = 2131165944;

    public static final int subtitle_shadow_offset = 2131165945;

    public static final int subtitle_shadow_radius = 2131165946;

    /**
     * Fields starting with test_ are declared public static final exactly like the rest, so
     * nothing in this class keeps them out of ordinary code. The prefix is only part of the name
     * and changes nothing about how the field is stored or read.
     */
    public static final int test_mtrl_calendar_day_cornerSize = 2131165948;

    public static final int test_navigation_bar_active_item_max_width = 2131165949;

    public static final int test_navigation_bar_active_item_min_width = 2131165950;

    public static final int test_navigation_bar_active_text_size = 2131165951;

    public static final int test_navigation_bar_elevation = 2131165952;

    public static final int test_navigation_bar_height = 2131165953;

    public static final int test_navigation_bar_icon_size = 2131165954;

    public static final int test_navigation_bar_item_max_width = 2131165955;

    public static final int test_navigation_bar_item_min_width = 2131165956;

    public static final int test_navigation_bar_label_padding = 2131165957;

    public static final int test_navigation_bar_shadow_height = 2131165958;

    public static final int test_navigation_bar_text_size = 2131165959;

    /**
     * In text_size_10 through text_size_16 the number in the name is not the value stored.
     * text_size_10 holds 2131165960 and text_size_16 holds 2131165963, four apart in order, so a
     * caller wanting the figure 10 or 16 cannot read it from these fields.
     */
    public static final int text_size_10 = 2131165960;

    public static final int text_size_12 = 2131165961;

    public static final int text_size_14 = 2131165962;

    public static final int text_size_16 = 2131165963;

    public static final int toolbar_height = 2131165972;

    public static final int tooltip_corner_radius = 2131165973;

    public static final int tooltip_horizontal_padding = 2131165974;

    public static final int tooltip_margin = 2131165975;

    public static final int tooltip_precise_anchor_extra_offset = 2131165976;

    public static final int tooltip_precise_anchor_threshold = 2131165977;

    public static final int tooltip_vertical_padding = 2131165978;

    public static final int tooltip_y_offset_non_touch = 2131165979;

    /**
     * After this field at 2131165980, the next and final field jumps to 2131166054, a step of 74
     * and the widest in the table. It is one more reason no value here can be reached by counting
     * from a neighbour.
     */
    public static final int tooltip_y_offset_touch = 2131165980;

    public static final int x38 = 2131166054;

    static {
        // Assigning here rather than at the declaration keeps default_status_bar_height out of the
        // constant variables. This statement runs once, when the class is initialized, and later
        // readers see 2131165374. A read made through the qualified name during that
        // initialization, before this statement ran, would see the int default 0.
        default_status_bar_height = 2131165374;
    }
}
