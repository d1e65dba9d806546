/*
 * Holds named int constants that the class comment describes as drawable resource identifiers; the
 * class has no methods and no mutable state. Every value shares the high half 0x7f08, so any two
 * constants differ only in their low 16 bits. Declaration order carries no meaning. Across the
 * shown values, the low halves rise with the alphabetical order of the names, not with their
 * position in the file. Every field but ic_logo_black is a compile-time constant, so its value is
 * copied into calling code when that code is compiled. ic_logo_black is assigned in the static
 * block at the end.
 */
package app.res2;

/**
 * Drawable resource identifiers.
 */
public final class Drawable2 {

	/**
	 * The largest value in the class (low half 0x05d7) is declared first, another sign that field
	 * order and value order are unrelated.
	 */
	public static final int utils_toast_bg = 0x7f0805d7;

	public static final int bg_cl37_r_2 = 0x7f080090;

	/**
	 * 0x0086 is below bg_cl37_r_2's 0x0090 and bg_button_normal's 0x008c. The three bg_ values
	 * follow the alphabetical order of their names, not the order in which they are written.
	 */
	public static final int bg_bounced = 0x7f080086;

	/**
	 * From here through abc_vector_test the low halves run without a gap from 0x0008 to 0x0056,
	 * one step per field. That makes 0x56 - 0x08 + 1 = 79 identifiers in this run.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080008;
	public static final int abc_action_bar_item_background_material = 0x7f080009;
	public static final int abc_btn_borderless_material = 0x7f08000a;
	public static final int abc_btn_check_material = 0x7f08000b;
	public static final int abc_btn_check_material_anim = 0x7f08000c;
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000d;
	public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000e;
	public static final int abc_btn_colored_material = 0x7f08000f;
	public static final int abc_btn_default_mtrl_shape = 0x7f080010;
	public static final int abc_btn_radio_material = 0x7f080011;
	public static final int abc_btn_radio_material_anim = 0x7f080012;
	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080013;
	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080014;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080015;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080016;
	public static final int abc_cab_background_internal_bg = 0x7f080017;
	public static final int abc_cab_background_top_material = 0x7f080018;
	public static final int abc_cab_background_top_mtrl_alpha = 0x7f080019;
	public static final int abc_control_background_material = 0x7f08001a;
	public static final int abc_dialog_material_background = 0x7f08001b;
	public static final int abc_edit_text_material = 0x7f08001c;
	public static final int abc_ic_ab_back_material = 0x7f08001d;
	public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001e;
	public static final int abc_ic_clear_material = 0x7f08001f;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080020;

	/**
	 * The blank line above does not break the run: this value continues at 0x0021, directly after
	 * 0x0020.
	 */
	public static final int abc_ic_go_search_api_material = 0x7f080021;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080022;
	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080023;

	public static final int abc_ic_menu_overflow_material = 0x7f080024;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080025;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080026;
	public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080027;
	public static final int abc_ic_search_api_material = 0x7f080028;
	public static final int abc_ic_voice_search_api_material = 0x7f080029;
	public static final int abc_item_background_holo_dark = 0x7f08002a;
	public static final int abc_item_background_holo_light = 0x7f08002b;
	public static final int abc_list_divider_material = 0x7f08002c;
	public static final int abc_list_divider_mtrl_alpha = 0x7f08002d;
	public static final int abc_list_focused_holo = 0x7f08002e;
	public static final int abc_list_longpressed_holo = 0x7f08002f;
	public static final int abc_list_pressed_holo_dark = 0x7f080030;
	public static final int abc_list_pressed_holo_light = 0x7f080031;
	public static final int abc_list_selector_background_transition_holo_dark = 0x7f080032;
	public static final int abc_list_selector_background_transition_holo_light = 0x7f080033;
	public static final int abc_list_selector_disabled_holo_dark = 0x7f080034;
	public static final int abc_list_selector_disabled_holo_light = 0x7f080035;
	public static final int abc_list_selector_holo_dark = 0x7f080036;
	public static final int abc_list_selector_holo_light = 0x7f080037;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080038;
	public static final int abc_popup_background_mtrl_mult = 0x7f080039;
	public static final int abc_ratingbar_indicator_material = 0x7f08003a;
	public static final int abc_ratingbar_material = 0x7f08003b;
	public static final int abc_ratingbar_small_material = 0x7f08003c;
	public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08003d;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08003e;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08003f;
	public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080040;
	public static final int abc_scrubber_track_mtrl_alpha = 0x7f080041;

	public static final int abc_seekbar_thumb_material = 0x7f080042;
	public static final int abc_seekbar_tick_mark_material = 0x7f080043;
	public static final int abc_seekbar_track_material = 0x7f080044;
	public static final int abc_spinner_mtrl_am_alpha = 0x7f080045;
	public static final int abc_spinner_textfield_background_material = 0x7f080046;
	public static final int abc_star_black_48dp = 0x7f080047;
	public static final int abc_star_half_black_48dp = 0x7f080048;
	public static final int abc_switch_thumb_material = 0x7f080049;
	public static final int abc_switch_track_mtrl_alpha = 0x7f08004a;
	public static final int abc_tab_indicator_material = 0x7f08004b;
	public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004c;
	public static final int abc_text_cursor_material = 0x7f08004d;
	public static final int abc_text_select_handle_left_mtrl = 0x7f08004e;
	public static final int abc_text_select_handle_middle_mtrl = 0x7f08004f;
	public static final int abc_text_select_handle_right_mtrl = 0x7f080050;
	public static final int abc_textfield_activated_mtrl_alpha = 0x7f080051;
	public static final int abc_textfield_default_mtrl_alpha = 0x7f080052;
	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080053;
	public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080054;
	public static final int abc_textfield_search_material = 0x7f080055;

	public static final int abc_vector_test = 0x7f080056;
	/**
	 * The low half jumps from 0x0056 to 0x0074 here. The values in between are not declared in
	 * this class.
	 */
	public static final int avd_hide_password = 0x7f080074;
    public static final int avd_show_password = 0x7f080075;
	/**
	 * The seven base_ fields take the consecutive low halves 0x0078 through 0x007e.
	 */
	public static final int base_ani_loading = 0x7f080078;
	public static final int base_arr_posing = 0x7f080079;
	public static final int base_arr_posing_new = 0x7f08007a;
	public static final int base_arr_view_more = 0x7f08007b;
	public static final int base_bg_page = 0x7f08007c;
	public static final int base_empty_refresh_icon_selector = 0x7f08007d;
	public static final int base_refresh = 0x7f08007e;

	/**
	 * shadow_right is declared before shadow_left but is one higher (0x0576 against 0x0575). Code
	 * must not infer value order from declaration order.
	 */
	public static final int shadow_right = 0x7f080576;
	public static final int shadow_left = 0x7f080575;

	/**
	 * The same reversal occurs here: unpressed is 0x059c and pressed is 0x059b.
	 */
	public static final int switch_btn_unpressed = 0x7f08059c;
	public static final int switch_btn_pressed = 0x7f08059b;

	public static final int bg_button_normal = 0x7f08008c;

	/**
	 * The four checkbox values run 0x0118 to 0x011b and the four radio values run 0x0134 to
	 * 0x0137, each group without gaps.
	 */
	public static final int btn_checkbox_checked_mtrl = 0x7f080118;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080119;
	public static final int btn_checkbox_unchecked_mtrl = 0x7f08011a;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08011b;
	public static final int btn_radio_off_mtrl = 0x7f080134;
	public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080135;
	public static final int btn_radio_on_mtrl = 0x7f080136;
	public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080137;

	public static final int camera_sharp_dialog_button = 0x7f0801e1;

	/**
	 * A blank final with no initializer, so Java requires the static block to assign it exactly
	 * once. It is not a compile-time constant. As a result, callers read it from this class at run
	 * time, which triggers initialization of the class. It also cannot serve as a switch case
	 * label or an annotation value, unlike the other fields.
	 */
	public static final int ic_logo_black;
	public static final int ic_daemon_v_notify = 0x7f080372;
	public static final int navigation_empty_icon = 0x7f0804ef;
	public static final int icon_transparency = 0x7f08040c;

	public static final int fragmentation_ic_expandable = 0x7f0802e7;
    public static final int fragmentation_ic_right = 0x7f0802e8;
    public static final int fragmentation_ic_stack = 0x7f0802e9;
	public static final int ic_clear = 0x7f08035e;
	public static final int material_cursor_drawable = 0x7f0804a0;
	/**
	 * This value is 0x04a3 but is declared before calendar (0x04a1) and clear (0x04a2). The ten
	 * material_ values from 0x04a0 to 0x04a9 follow alphabetical order, so cursor_drawable is
	 * lowest and menu_arrow_up is highest.
	 */
	public static final int material_ic_edit_black_24dp = 0x7f0804a3;
	public static final int material_ic_calendar_black_24dp = 0x7f0804a1;
	public static final int material_ic_clear_black_24dp = 0x7f0804a2;
	public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0804a4;
	public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0804a7;
	public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0804a5;
	public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0804a6;
	public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0804a8;
	public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0804a9;
	public static final int ic_clock_black_24dp = 0x7f08035f;
	public static final int ic_keyboard_black_24dp = 0x7f08038d;

	/**
	 * test_level_drawable (0x05b9) is declared before test_custom_background (0x05b8), again
	 * opposite to value order.
	 */
	public static final int test_level_drawable = 0x7f0805b9;
	public static final int test_custom_background = 0x7f0805b8;

	/**
	 * This value is 0x039a. The three ic_mtrl_chip_ fields declared further down take 0x039b to
	 * 0x039d, so the four form one consecutive block even though they are spread out in the file.
	 */
	public static final int ic_mtrl_checked_circle = 0x7f08039a;

	public static final int mtrl_ic_arrow_drop_down = 0x7f0804dd;

	public static final int mtrl_ic_arrow_drop_up = 0x7f0804de;
	public static final int mtrl_ic_cancel = 0x7f0804df;

	public static final int mtrl_ic_error = 0x7f0804e0;
	public static final int mtrl_navigation_bar_item_background = 0x7f0804e1;

	public static final int mtrl_tabs_default_indicator = 0x7f0804e4;

	/**
	 * The five design_ fields hold the consecutive values 0x0255 to 0x0259.
	 */
	public static final int design_fab_background = 0x7f080255;
	public static final int design_ic_visibility = 0x7f080256;

	public static final int design_ic_visibility_off = 0x7f080257;
    public static final int design_password_eye = 0x7f080258;

	public static final int design_snackbar_background = 0x7f080259;

	public static final int ic_mtrl_chip_checked_circle = 0x7f08039c;

	public static final int ic_mtrl_chip_checked_black = 0x7f08039b;

	public static final int ic_mtrl_chip_close_circle = 0x7f08039d;
	public static final int mtrl_dialog_background = 0x7f0804db;
	public static final int mtrl_dropdown_arrow = 0x7f0804dc;
	public static final int mtrl_popupmenu_background = 0x7f0804e2;
	public static final int mtrl_popupmenu_background_dark = 0x7f0804e3;

	public static final int switchbt_bottom = 0x7f0805a1;
	public static final int switchbt_mask = 0x7f0805a2;

	/**
	 * dialog_selector is 0x025d and dialog_confirm is 0x025b. The value 0x025c between them is not
	 * declared here.
	 */
	public static final int dialog_selector = 0x7f08025d;

	public static final int dialog_confirm = 0x7f08025b;
	public static final int new_dialog_btn = 0x7f0804f3;
	public static final int new_dialog_button_p = 0x7f0804f4;
	public static final int new_dialog_button_ps = 0x7f0804f5;
	public static final int new_dialog_button_s = 0x7f0804f6;
	public static final int sharp_dialog_button = 0x7f080586;
	public static final int sharp_dialog_button_c = 0x7f080587;

	public static final int sharp_dialog_button_p = 0x7f080588;
	/**
	 * The nineteen jiazai_ frames take consecutive low halves from 0x045e. Frame n therefore
	 * equals jiazai_00000 + n for n from 0 to 18. For example, 0x7f08045e + 5 = 0x7f080463 =
	 * jiazai_00005. This holds only while the block stays unbroken.
	 */
	public static final int jiazai_00000 = 0x7f08045e;
	public static final int jiazai_00001 = 0x7f08045f;
	public static final int jiazai_00002 = 0x7f080460;
	public static final int jiazai_00003 = 0x7f080461;
	public static final int jiazai_00004 = 0x7f080462;

	public static final int jiazai_00005 = 0x7f080463;
	public static final int jiazai_00006 = 0x7f080464;
	public static final int jiazai_00007 = 0x7f080465;
	public static final int jiazai_00008 = 0x7f080466;

	public static final int jiazai_00009 = 0x7f080467;
	public static final int jiazai_00010 = 0x7f080468;
	public static final int jiazai_00011 = 0x7f080469;
	public static final int jiazai_00012 = 0x7f08046a;

	public static final int jiazai_00013 = 0x7f08046b;
	public static final int jiazai_00014 = 0x7f08046c;
	public static final int jiazai_00015 = 0x7f08046d;

	public static final int jiazai_00016 = 0x7f08046e;
	public static final int jiazai_00017 = 0x7f08046f;
	public static final int jiazai_00018 = 0x7f080470;

	/**
	 * common_full_open_on_phone (0x023a) follows this value directly, even though the googleg_
	 * fields are declared between them.
	 */
	public static final int common_dialog_bg = 0x7f080239;

	public static final int googleg_disabled_color_18 = 0x7f0802f4;

	public static final int googleg_standard_color_18 = 0x7f0802f5;
	public static final int common_full_open_on_phone = 0x7f08023a;
	/**
	 * The nine icon variants run 0x023b to 0x0243 and the nine text variants run 0x0244 to 0x024c.
	 * Within each group, alphabetical order of the name suffixes gives value order, so
	 * dark_normal_background sits just above dark_normal.
	 */
	public static final int common_google_signin_btn_icon_dark = 0x7f08023b;
	public static final int common_google_signin_btn_icon_dark_focused = 0x7f08023c;
	public static final int common_google_signin_btn_icon_dark_normal = 0x7f08023d;
	public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f08023e;
	public static final int common_google_signin_btn_icon_disabled = 0x7f08023f;
	public static final int common_google_signin_btn_icon_light = 0x7f080240;
	public static final int common_google_signin_btn_icon_light_focused = 0x7f080241;

	public static final int common_google_signin_btn_icon_light_normal = 0x7f080242;
	public static final int common_google_signin_btn_icon_light_normal_background = 0x7f080243;
	public static final int common_google_signin_btn_text_dark = 0x7f080244;
	public static final int common_google_signin_btn_text_dark_focused = 0x7f080245;
	public static final int common_google_signin_btn_text_dark_normal = 0x7f080246;
	public static final int common_google_signin_btn_text_dark_normal_background = 0x7f080247;

	public static final int common_google_signin_btn_text_disabled = 0x7f080248;
	public static final int common_google_signin_btn_text_light = 0x7f080249;
	public static final int common_google_signin_btn_text_light_focused = 0x7f08024a;
	public static final int common_google_signin_btn_text_light_normal = 0x7f08024b;
	public static final int common_google_signin_btn_text_light_normal_background = 0x7f08024c;


	//libUI

	public static final int libui_base_ani_loading = 0x7f080475;
	/**
	 * The libui_ fields fill every low half from 0x0475 to 0x0496, which is 34 values, matching
	 * the 34 fields declared under this heading.
	 */
	public static final int libui_base_empty_refresh_icon_selector = 0x7f080476;
	public static final int libui_bg_search_view = 0x7f080477;

	public static final int libui_mask_cl45_30p_to_0p = 0x7f080486;
	public static final int libui_mask_cl45_60p_to_0p = 0x7f080487;
	public static final int libui_common_dialog_bg = 0x7f08047d;
	public static final int libui_horizontal_progress_bar_style1 = 0x7f08047e;

	public static final int libui_horizontal_progress_bar_style2 = 0x7f08047f;
	public static final int libui_bottom_dialog_bg_shadow = 0x7f08047a;
	public static final int libui_bottom_dialog_bg = 0x7f080478;
	public static final int libui_bottom_dialog_bg_grey = 0x7f080479;

	/**
	 * The selector is one above its disable, normal and pressed states (0x0481 to 0x0483). The
	 * same layout holds for sub_btn1 and sub_btn2 below.
	 */
	public static final int libui_main_btn_selector = 0x7f080484;

	public static final int libui_main_btn_normal = 0x7f080482;
	public static final int libui_main_btn_pressed = 0x7f080483;
	public static final int libui_main_btn_disable = 0x7f080481;

	public static final int libui_ic_check_selector = 0x7f080480;
	public static final int libui_circle_grey_4dp = 0x7f08047c;
	public static final int libui_circle_blue_4dp = 0x7f08047b;

	public static final int libui_mask_cl45_70p = 0x7f080488;

	public static final int libui_shape_round_corner_black = 0x7f08048b;
	public static final int libui_sub_btn1_selector = 0x7f08048f;
	public static final int libui_sub_btn1_normal = 0x7f08048d;
	public static final int libui_sub_btn1_pressed = 0x7f08048e;

	public static final int libui_sub_btn1_disable = 0x7f08048c;
	public static final int libui_sub_btn2_selector = 0x7f080493;
	public static final int libui_sub_btn2_normal = 0x7f080491;

	public static final int libui_sub_btn2_pressed = 0x7f080492;
	public static final int libui_sub_btn2_disable = 0x7f080490;
	public static final int libui_sub_btn3_selector = 0x7f080496;

	public static final int libui_sub_btn3_normal = 0x7f080494;
	public static final int libui_sub_btn3_pressed = 0x7f080495;

	public static final int libui_message_tip = 0x7f080489;

	public static final int libui_message_tip_6dp = 0x7f08048a;

	public static final int libui_mask_cl45_30p = 0x7f080485;

	/**
	 * The three tab_indicator fields are consecutive, 0x05ad to 0x05af.
	 */
	public static final int tab_indicator = 0x7f0805ad;
	public static final int tab_indicator_blue = 0x7f0805ae;
	public static final int tab_indicator_white = 0x7f0805af;


	/**
	 * bg_toast (0x0106) sits far from utils_toast_bg (0x05d7). Values follow the whole name, not a
	 * shared word within it.
	 */
	public static final int bg_toast = 0x7f080106;
	public static final int notify_panel_notification_icon_bg = 0x7f08051b;
	public static final int tooltip_frame_light = 0x7f0805bf;
	public static final int tooltip_frame_dark = 0x7f0805be;

	/**
	 * From here down to notification_action_background the fields are declared in falling value
	 * order, from 0x0519 to 0x0509. 0x0510 through 0x0513, 0x0515 and 0x0516 are absent from this
	 * class.
	 */
	public static final int notification_tile_bg = 0x7f080519;
	public static final int notification_template_icon_low_bg = 0x7f080518;
	public static final int notification_template_icon_bg = 0x7f080517;

	public static final int notification_icon_background = 0x7f080514;

	public static final int notification_bg_normal_pressed = 0x7f08050f;
	public static final int notification_bg_normal = 0x7f08050e;

	public static final int notification_bg_low_pressed = 0x7f08050d;
	public static final int notification_bg_low_normal = 0x7f08050c;

	public static final int notification_bg_low = 0x7f08050b;
	public static final int notification_bg = 0x7f08050a;

	public static final int notification_action_background = 0x7f080509;

	/**
	 * The twelve constellation values cover 0x0366 to 0x0371 in alphabetical order of their
	 * suffixes. So aqu is lowest even though ari is declared first, and vir is highest.
	 */
	public static final int ic_constellation_ari = 0x7f080367;

	public static final int ic_constellation_can = 0x7f080368;
	public static final int ic_constellation_aqu = 0x7f080366;
	public static final int ic_constellation_cap = 0x7f080369;
	public static final int ic_constellation_gem = 0x7f08036a;
	public static final int ic_constellation_leo = 0x7f08036b;

	public static final int ic_constellation_lib = 0x7f08036c;
	public static final int ic_constellation_pis = 0x7f08036d;
	public static final int ic_constellation_sag = 0x7f08036e;
	public static final int ic_constellation_sco = 0x7f08036f;
	public static final int ic_constellation_tau = 0x7f080370;
	public static final int ic_constellation_vir = 0x7f080371;

	public static final int progress_upload_color = 0x7f08053a;
	public static final int bg_upload_tip = 0x7f080109;
	/**
	 * 0x02e6 is directly below fragmentation_ic_expandable's 0x02e7, even though this field is
	 * declared much later.
	 */
	public static final int fragmentation_help = 0x7f0802e6;

	static {
		// Runs once, during initialization of the class. Java guarantees the value is in place
		// before code in other classes can read the field. Reading any of the compile-time
		// constants above does not by itself start this initialization.
		ic_logo_black = 0x7f080396;
	}

}
