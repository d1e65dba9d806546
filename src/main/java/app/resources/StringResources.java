/*
 * Holds integer identifiers for string entries as public static final fields, one per name, so
 * other code can use a name instead of a literal number. Values increase down the file: each field
 * is larger than the one above, by one within a run and by more where the sequence jumps. Most
 * fields get a literal in their declaration, and three blank finals are filled in by the static
 * block at the end.
 */
package app.resources;

/**
 * Final and without instance state, so all use goes through the static fields.
 */
public final class StringResources {
  /**
   * A static final int with a literal initializer is a compile-time constant. The compiler copies
   * the number into every class that reads it, so changing a value here does not reach those
   * classes until they are recompiled too.
   */
  public static final int abc_action_bar_home_description = 2131886081;

  public static final int abc_action_bar_up_description = 2131886082;

  public static final int abc_action_menu_overflow_description = 2131886083;

  public static final int abc_action_mode_done = 2131886084;

  public static final int abc_activity_chooser_view_see_all = 2131886085;

  public static final int abc_activitychooserview_choose_application = 2131886086;

  public static final int abc_capital_off = 2131886087;

  public static final int abc_capital_on = 2131886088;

  public static final int abc_menu_alt_shortcut_label = 2131886089;

  public static final int abc_menu_ctrl_shortcut_label = 2131886090;

  public static final int abc_menu_delete_shortcut_label = 2131886091;

  public static final int abc_menu_enter_shortcut_label = 2131886092;

  public static final int abc_menu_function_shortcut_label = 2131886093;

  public static final int abc_menu_meta_shortcut_label = 2131886094;

  public static final int abc_menu_shift_shortcut_label = 2131886095;

  public static final int abc_menu_space_shortcut_label = 2131886096;

  public static final int abc_menu_sym_shortcut_label = 2131886097;

  public static final int abc_prepend_shortcut_label = 2131886098;

  public static final int abc_search_hint = 2131886099;

  public static final int abc_searchview_description_clear = 2131886100;

  public static final int abc_searchview_description_query = 2131886101;

  public static final int abc_searchview_description_search = 2131886102;

  public static final int abc_searchview_description_submit = 2131886103;

  public static final int abc_searchview_description_voice = 2131886104;

  public static final int abc_shareactionprovider_share_with = 2131886105;

  public static final int abc_shareactionprovider_share_with_application = 2131886106;

  public static final int abc_toolbar_collapse_description = 2131886107;

  /**
   * The sequence jumps from 2131886107 above to 2131886112 here, a step of five, so a value cannot
   * be worked out by counting fields; read each one as written.
   */
  public static final int ad_icon = 2131886112;

  public static final int ad_icon2 = 2131886113;

  public static final int ad_video_error = 2131886114;

  /**
   * Another jump: the field above is 2131886114 and this one is 2131886147, a gap of 33 with no
   * field between.
   */
  public static final int app_name = 2131886147;

  public static final int appbar_scrolling_view_behavior = 2131886148;

  public static final int bk4 = 2131886188;

  public static final int bottom_sheet_behavior = 2131886191;

  public static final int bottomsheet_action_expand_halfway = 2131886192;

  public static final int btn_text_network_reload_vuid = 2131886199;

  public static final int character_counter_content_description = 2131886288;

  public static final int character_counter_overflowed_content_description = 2131886289;

  public static final int character_counter_pattern = 2131886290;

  public static final int chip_text = 2131886294;

  public static final int clear_text_end_icon_content_description = 2131886300;

  /**
   * This field and the next have near-identical names but are distinct entries with consecutive
   * values 2131886442 and 2131886443; each name gives only its own value.
   */
  public static final int download_by_palmstore = 2131886442;

  public static final int download_by_pamlstore = 2131886443;

  public static final int error_icon_content_description = 2131886488;

  public static final int exposed_dropdown_menu_content_description = 2131886545;

  public static final int fab_transformation_scrim_behavior = 2131886548;

  public static final int fab_transformation_sheet_behavior = 2131886549;

  public static final int hide_bottom_view_on_scroll_behavior = 2131886668;

  /**
   * A blank final that the static block assigns 2131886670. Its value comes from an assignment,
   * not the declaration, so it is not a compile-time constant and cannot serve as a switch case
   * label or an annotation argument.
   */
  public static final int tornetra_log_msg1;

  public static final int tornetra_log_msg2;

  public static final int tornetra_log_msg3;

  /**
   * A literal again. At 2131886673 it is one past the last value the static block sets,
   * 2131886672, so the rising run continues without a break.
   */
  public static final int tornetra_understand_more = 2131886673;

  public static final int tornetra_view_details = 2131886674;

  public static final int icon_content_description = 2131886683;

  public static final int install = 2131886771;

  public static final int item_view_role_description = 2131886781;

  /**
   * The material_ fields form one unbroken run from 2131886870 to 2131886889, twenty values, each
   * one above the previous.
   */
  public static final int material_clock_display_divider = 2131886870;

  public static final int material_clock_toggle_content_description = 2131886871;

  public static final int material_hour_selection = 2131886872;

  public static final int material_hour_suffix = 2131886873;

  public static final int material_minute_selection = 2131886874;

  public static final int material_minute_suffix = 2131886875;

  public static final int material_motion_easing_accelerated = 2131886876;

  public static final int material_motion_easing_decelerated = 2131886877;

  public static final int material_motion_easing_emphasized = 2131886878;

  public static final int material_motion_easing_linear = 2131886879;

  public static final int material_motion_easing_standard = 2131886880;

  public static final int material_slider_range_end = 2131886881;

  public static final int material_slider_range_start = 2131886882;

  public static final int material_timepicker_am = 2131886883;

  public static final int material_timepicker_clock_mode_description = 2131886884;

  public static final int material_timepicker_hour = 2131886885;

  public static final int material_timepicker_minute = 2131886886;

  public static final int material_timepicker_pm = 2131886887;

  public static final int material_timepicker_select_time = 2131886888;

  public static final int material_timepicker_text_input_mode_description = 2131886889;

  /**
   * The mtrl_ run starts at 2131887068, 179 above the last material_ value. It then rises by one
   * per field through 2131887102, thirty-five fields in all.
   */
  public static final int mtrl_badge_numberless_content_description = 2131887068;

  public static final int mtrl_chip_close_icon_content_description = 2131887069;

  public static final int mtrl_exceed_max_badge_number_content_description = 2131887070;

  public static final int mtrl_exceed_max_badge_number_suffix = 2131887071;

  public static final int mtrl_picker_a11y_next_month = 2131887072;

  public static final int mtrl_picker_a11y_prev_month = 2131887073;

  public static final int mtrl_picker_announce_current_selection = 2131887074;

  public static final int mtrl_picker_cancel = 2131887075;

  public static final int mtrl_picker_confirm = 2131887076;

  public static final int mtrl_picker_date_header_selected = 2131887077;

  public static final int mtrl_picker_date_header_title = 2131887078;

  public static final int mtrl_picker_date_header_unselected = 2131887079;

  public static final int mtrl_picker_day_of_week_column_header = 2131887080;

  public static final int mtrl_picker_invalid_format = 2131887081;

  public static final int mtrl_picker_invalid_format_example = 2131887082;

  public static final int mtrl_picker_invalid_format_use = 2131887083;

  public static final int mtrl_picker_invalid_range = 2131887084;

  public static final int mtrl_picker_navigate_to_year_description = 2131887085;

  public static final int mtrl_picker_out_of_range = 2131887086;

  public static final int mtrl_picker_range_header_only_end_selected = 2131887087;

  public static final int mtrl_picker_range_header_only_start_selected = 2131887088;

  public static final int mtrl_picker_range_header_selected = 2131887089;

  public static final int mtrl_picker_range_header_title = 2131887090;

  public static final int mtrl_picker_range_header_unselected = 2131887091;

  public static final int mtrl_picker_save = 2131887092;

  public static final int mtrl_picker_text_input_date_hint = 2131887093;

  public static final int mtrl_picker_text_input_date_range_end_hint = 2131887094;

  public static final int mtrl_picker_text_input_date_range_start_hint = 2131887095;

  public static final int mtrl_picker_text_input_day_abbr = 2131887096;

  public static final int mtrl_picker_text_input_month_abbr = 2131887097;

  public static final int mtrl_picker_text_input_year_abbr = 2131887098;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131887099;

  public static final int mtrl_picker_toggle_to_day_selection = 2131887100;

  public static final int mtrl_picker_toggle_to_text_input_mode = 2131887101;

  public static final int mtrl_picker_toggle_to_year_selection = 2131887102;

  public static final int oneid_process_name = 2131887227;

  public static final int open = 2131887229;

  public static final int password_toggle_content_description = 2131887240;

  public static final int path_password_eye = 2131887241;

  public static final int path_password_eye_mask_strike_through = 2131887242;

  public static final int path_password_eye_mask_visible = 2131887243;

  public static final int path_password_strike_through = 2131887244;

  public static final int recommend_for_you = 2131887347;

  public static final int search_menu_title = 2131887413;

  /**
   * These names are ordered as text, not as numbers: msg1 is 2131887485, msg10 follows at
   * 2131887486, and msg2 is 2131887490. Working out msgN as msg1 plus N minus one is wrong: for N
   * = 2 it gives 2131887486, which is msg10.
   */
  public static final int ssp_log_msg1 = 2131887485;

  public static final int ssp_log_msg10 = 2131887486;

  public static final int ssp_log_msg11 = 2131887487;

  public static final int ssp_log_msg12 = 2131887488;

  /**
   * Comes straight after msg12, one value apart (2131887488 to 2131887489); no field in this run
   * is numbered 13.
   */
  public static final int ssp_log_msg14 = 2131887489;

  public static final int ssp_log_msg2 = 2131887490;

  public static final int ssp_log_msg3 = 2131887491;

  public static final int ssp_log_msg4 = 2131887492;

  public static final int ssp_log_msg5 = 2131887493;

  public static final int ssp_log_msg6 = 2131887494;

  public static final int ssp_log_msg7 = 2131887495;

  public static final int ssp_log_msg8 = 2131887496;

  /**
   * Closes the ssp_log_msg run at 2131887497, thirteen fields counted from 2131887485.
   */
  public static final int ssp_log_msg9 = 2131887497;

  public static final int status_bar_notification_info_overflow = 2131887502;

  /**
   * The four text_ fields ending in _vuid run from 2131887519 to 2131887522 in consecutive order.
   */
  public static final int text_copy_success_vuid = 2131887519;

  public static final int text_error_refresh_again_vuid = 2131887520;

  public static final int text_error_vuid = 2131887521;

  public static final int text_uninstall_app_hint_vuid = 2131887522;

  /**
   * The largest value in the class; the smallest is the first field, at 2131886081.
   */
  public static final int web_ssl_error = 2131887701;

  static {
    // Each blank final must be assigned exactly once in this block, or the class does not compile.
    // The values 2131886670 to 2131886672 sit just before tornetra_understand_more at 2131886673,
    // so the ordering by name still holds.
    tornetra_log_msg1 = 2131886670;
    // The three values rise by one in declaration order: 2131886670, 2131886671, 2131886672.
    tornetra_log_msg2 = 2131886671;
    // Because these three are set when the class initializes, a class that uses them reads the
    // field at run time. A change here reaches those readers without recompiling them, unlike the
    // fields with literal initializers.
    tornetra_log_msg3 = 2131886672;
  }
}
