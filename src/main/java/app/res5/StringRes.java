/*
 * Maps names to int identifiers through public static final fields of a final class, with no
 * methods, so every access is a plain field read. Most fields carry their value in the declaration
 * and are compile-time constants copied into reading classes when those compile. Seventeen are
 * blank finals, assigned once by the static initializer at the bottom and read at run time; they
 * can be used neither as switch case labels nor as annotation values. Values ascend strictly from
 * _ok at 2131886080 to welcome at 2131887704, with both consecutive runs and gaps, so no two names
 * here share a value.
 */
package app.res5;

public final class StringRes {
    /**
     * Blank final whose value, 2131886080, is set in the static block; it is the lowest value in
     * the class and differs from ok (2131887226), so code comparing an id against one will not
     * match the other.
     */
    public static final int _ok;
    /**
     * The abc_ fields form one gap-free run from 2131886081 to 2131886107, 27 values, so within it
     * a field's value equals 2131886081 plus its position counted from zero; e.g. abc_capital_off
     * is position 6 and holds 2131886087.
     */
    public static final int abc_action_bar_home_description=2131886081;
    public static final int abc_action_bar_up_description=2131886082;
    public static final int abc_action_menu_overflow_description=2131886083;
    public static final int abc_action_mode_done=2131886084;
    public static final int abc_activity_chooser_view_see_all=2131886085;
    public static final int abc_activitychooserview_choose_application=2131886086;
    public static final int abc_capital_off=2131886087;
    public static final int abc_capital_on=2131886088;
    public static final int abc_menu_alt_shortcut_label=2131886089;
    public static final int abc_menu_ctrl_shortcut_label=2131886090;
    public static final int abc_menu_delete_shortcut_label=2131886091;
    public static final int abc_menu_enter_shortcut_label=2131886092;
    public static final int abc_menu_function_shortcut_label=2131886093;
    public static final int abc_menu_meta_shortcut_label=2131886094;
    public static final int abc_menu_shift_shortcut_label=2131886095;
    public static final int abc_menu_space_shortcut_label=2131886096;
    public static final int abc_menu_sym_shortcut_label=2131886097;
    public static final int abc_prepend_shortcut_label=2131886098;
    public static final int abc_search_hint=2131886099;
    public static final int abc_searchview_description_clear=2131886100;
    public static final int abc_searchview_description_query=2131886101;
    public static final int abc_searchview_description_search=2131886102;
    public static final int abc_searchview_description_submit=2131886103;
    public static final int abc_searchview_description_voice=2131886104;
    public static final int abc_shareactionprovider_share_with=2131886105;
    public static final int abc_shareactionprovider_share_with_application=2131886106;
    public static final int abc_toolbar_collapse_description=2131886107;
    /**
     * After the abc_ run the values skip to 2131886110, so action_sign_in does not directly follow
     * abc_toolbar_collapse_description (2131886107).
     */
    public static final int action_sign_in=2131886110;
    public static final int action_sign_in_short=2131886111;
    public static final int androidx_startup=2131886137;
    /**
     * Blank final; its static-block value 2131886147 lies between androidx_startup (2131886137)
     * and appbar_scrolling_view_behavior (2131886148), which keeps the ascending order of the
     * table intact.
     */
    public static final int app_name;
    public static final int appbar_scrolling_view_behavior=2131886148;
    public static final int base_failed_to_get_content=2131886165;
    /**
     * Blank final set to 2131886166, filling the single-step sequence from
     * base_failed_to_get_content (2131886165) through base_upload_title_with_save_tip
     * (2131886175).
     */
    public static final int base_network_unavailable;
    public static final int base_post_failed=2131886167;
    public static final int base_token_expired=2131886168;
    public static final int base_upload_content_draft_tip=2131886169;
    public static final int base_upload_content_tip=2131886170;
    public static final int base_upload_tip=2131886171;
    public static final int base_upload_title_network_error_tip=2131886172;
    public static final int base_upload_title_other_error_tip=2131886173;
    public static final int base_upload_title_tip=2131886174;
    public static final int base_upload_title_with_save_tip=2131886175;
    public static final int bottom_sheet_behavior=2131886191;
    public static final int bottomsheet_action_expand_halfway=2131886192;
    public static final int camera_record_sticker_net_err=2131886272;
    /**
     * Blank final (2131886286), so a switch over string ids cannot use it as a case label, while
     * confirm and ok, declared with their values, can; _ok cannot either.
     */
    public static final int cancel;
    public static final int character_counter_content_description=2131886288;
    public static final int character_counter_overflowed_content_description=2131886289;
    public static final int character_counter_pattern=2131886290;
    public static final int chip_text=2131886294;
    public static final int clear_text_end_icon_content_description=2131886300;
    /**
     * The common_google_play_services_ fields and common_open_on_phone run consecutively from
     * 2131886348 to 2131886363; the sign-in button fields then restart at 2131886368 after a gap.
     */
    public static final int common_google_play_services_enable_button=2131886348;
    public static final int common_google_play_services_enable_text=2131886349;
    public static final int common_google_play_services_enable_title=2131886350;
    public static final int common_google_play_services_install_button=2131886351;
    public static final int common_google_play_services_install_text=2131886352;
    public static final int common_google_play_services_install_title=2131886353;
    public static final int common_google_play_services_notification_channel_name=2131886354;
    public static final int common_google_play_services_notification_ticker=2131886355;
    public static final int common_google_play_services_unknown_issue=2131886356;
    public static final int common_google_play_services_unsupported_text=2131886357;
    public static final int common_google_play_services_update_button=2131886358;
    public static final int common_google_play_services_update_text=2131886359;
    public static final int common_google_play_services_update_title=2131886360;
    public static final int common_google_play_services_updating_text=2131886361;
    public static final int common_google_play_services_wear_update_text=2131886362;
    public static final int common_open_on_phone=2131886363;
    public static final int common_signin_button_text=2131886368;
    public static final int common_signin_button_text_long=2131886369;
    /**
     * Constant variable, so reading it from another class copies 2131886371 into that class at
     * compile time; a changed value here reaches readers only once they are recompiled.
     */
    public static final int confirm=2131886371;
    public static final int default_icon=2131886401;
    public static final int define_AndroidIconics=2131886405;
    public static final int deletes=2131886415;
    public static final int error_icon_content_description=2131886488;
    public static final int exposed_dropdown_menu_content_description=2131886545;
    public static final int fab_transformation_scrim_behavior=2131886548;
    public static final int fab_transformation_sheet_behavior=2131886549;
    public static final int fcm_fallback_notification_channel_label=2131886563;
    public static final int feedback_submitted=2131886566;
    public static final int fragmentation_stack_help=2131886614;
    public static final int fragmentation_stack_view=2131886615;
    public static final int hide_bottom_view_on_scroll_behavior=2131886668;
    public static final int icon_content_description=2131886683;
    public static final int iconics_lib_version=2131886684;
    public static final int iconics_typeface_api_version=2131886685;
    /**
     * The im_ fields cover 2131886686 to 2131886737, consecutive except for the jumps from
     * 2131886686 to 2131886688 and from 2131886705 to 2131886707; eleven of them are blank finals
     * whose static-block values fit those slots.
     */
    public static final int im_album=2131886686;
    public static final int im_chat_setting=2131886688;
    public static final int im_chat_setting_block_message=2131886689;
    public static final int im_chat_setting_block_msg=2131886690;
    public static final int im_chat_setting_follow=2131886691;
    public static final int im_chat_setting_mute=2131886692;
    public static final int im_chat_setting_mute_tips=2131886693;
    public static final int im_chat_setting_unblock_message=2131886694;
    public static final int im_chat_setting_unblock_msg=2131886695;
    public static final int im_chat_tip_follow=2131886696;
    public static final int im_chat_tip_follow_back=2131886697;
    public static final int im_conversation_image_tip=2131886698;
    public static final int im_conversation_photo_tip_receiver=2131886699;
    public static final int im_conversation_photo_tip_share=2131886700;
    public static final int im_conversation_video_tip=2131886701;
    public static final int im_conversation_video_tip_receiver=2131886702;
    public static final int im_conversation_video_tip_share=2131886703;
    public static final int im_copy=2131886704;
    /**
     * Blank final holding 2131886705, one above im_copy; reading it triggers initialization of
     * this class, which reading a constant variable such as im_copy does not.
     */
    public static final int im_copy_ed;
    public static final int im_follow=2131886707;
    public static final int im_follow_back=2131886708;
    public static final int im_input_edit_hint=2131886709;
    public static final int im_item_menu_delete=2131886710;
    public static final int im_loading=2131886711;
    public static final int im_logout_failed=2131886712;
    public static final int im_low_vserion_desc=2131886713;
    /**
     * Set in the static block to 2131886714, between im_low_vserion_desc (2131886713) and
     * im_preview_limit_btn (2131886715).
     */
    public static final int im_permission_deny_save_photo;
    public static final int im_preview_limit_btn=2131886715;
    public static final int im_preview_limit_tip=2131886716;
    /**
     * These three blank finals take 2131886717, 2131886718 and 2131886719 in declaration order,
     * filling the slots between im_preview_limit_tip and im_remove.
     */
    public static final int im_recall_failed;
    public static final int im_recall_receiver;
    public static final int im_recall_send;
    public static final int im_remove=2131886720;
    /**
     * im_save_image_failed, im_save_image_success and im_send_failed receive 2131886721 to
     * 2131886723 in the static block, so the single-step run continues to im_tip_del_conversation
     * at 2131886724.
     */
    public static final int im_save_image_failed;
    public static final int im_save_image_success;
    public static final int im_send_failed;
    public static final int im_tip_del_conversation=2131886724;
    public static final int im_tip_friend_hi=2131886725;
    public static final int im_tip_friend_hi_msg=2131886726;
    public static final int im_tip_limit_msg_end=2131886727;
    public static final int im_tip_limit_msg_first=2131886728;
    /**
     * Both blank finals here take 2131886729 and 2131886730, right after im_tip_limit_msg_first at
     * 2131886728.
     */
    public static final int im_tip_remove_msg;
    public static final int im_tip_remove_msg_failed;
    public static final int im_tip_send_block_limit=2131886731;
    public static final int im_tip_send_block_show=2131886732;
    public static final int im_tip_send_msg_premise=2131886733;
    public static final int im_tip_stranger_first=2131886734;
    public static final int im_tip_stranger_third=2131886735;
    /**
     * Blank final at 2131886736, the slot just below im_unsent (2131886737), the last im_ value.
     */
    public static final int im_unknown_msg;
    public static final int im_unsent=2131886737;
    public static final int invalid_password=2131886778;
    public static final int invalid_username=2131886779;
    public static final int item_view_role_description=2131886781;
    /**
     * The library_AndroidIconics_ fields run from 2131886797 to 2131886807 without gaps, eleven
     * values in declaration order.
     */
    public static final int library_AndroidIconics_author=2131886797;
    public static final int library_AndroidIconics_authorWebsite=2131886798;
    public static final int library_AndroidIconics_isOpenSource=2131886799;
    public static final int library_AndroidIconics_libraryDescription=2131886800;
    public static final int library_AndroidIconics_libraryName=2131886801;
    public static final int library_AndroidIconics_libraryVersion=2131886802;
    public static final int library_AndroidIconics_libraryWebsite=2131886803;
    public static final int library_AndroidIconics_licenseId=2131886804;
    public static final int library_AndroidIconics_owner=2131886805;
    public static final int library_AndroidIconics_repositoryLink=2131886806;
    public static final int library_AndroidIconics_year=2131886807;
    public static final int loding=2131886831;
    public static final int login_failed=2131886834;
    /**
     * The material_ fields run gap-free from 2131886870 to 2131886889; the next value, for
     * mtrl_badge_numberless_content_description, jumps to 2131887068.
     */
    public static final int material_clock_display_divider=2131886870;
    public static final int material_clock_toggle_content_description=2131886871;
    public static final int material_hour_selection=2131886872;
    public static final int material_hour_suffix=2131886873;
    public static final int material_minute_selection=2131886874;
    public static final int material_minute_suffix=2131886875;
    public static final int material_motion_easing_accelerated=2131886876;
    public static final int material_motion_easing_decelerated=2131886877;
    public static final int material_motion_easing_emphasized=2131886878;
    public static final int material_motion_easing_linear=2131886879;
    public static final int material_motion_easing_standard=2131886880;
    public static final int material_slider_range_end=2131886881;
    public static final int material_slider_range_start=2131886882;
    public static final int material_timepicker_am=2131886883;
    public static final int material_timepicker_clock_mode_description=2131886884;
    public static final int material_timepicker_hour=2131886885;
    public static final int material_timepicker_minute=2131886886;
    public static final int material_timepicker_pm=2131886887;
    public static final int material_timepicker_select_time=2131886888;
    public static final int material_timepicker_text_input_mode_description=2131886889;
    /**
     * The mtrl_ fields continue without gaps up to 2131887102; mtrl_picker_cancel (2131887075) is
     * a different id from cancel (2131886286), and mtrl_picker_confirm (2131887076) from confirm
     * (2131886371).
     */
    public static final int mtrl_badge_numberless_content_description=2131887068;
    public static final int mtrl_chip_close_icon_content_description=2131887069;
    public static final int mtrl_exceed_max_badge_number_content_description=2131887070;
    public static final int mtrl_exceed_max_badge_number_suffix=2131887071;
    public static final int mtrl_picker_a11y_next_month=2131887072;
    public static final int mtrl_picker_a11y_prev_month=2131887073;
    public static final int mtrl_picker_announce_current_selection=2131887074;
    public static final int mtrl_picker_cancel=2131887075;
    public static final int mtrl_picker_confirm=2131887076;
    public static final int mtrl_picker_date_header_selected=2131887077;
    public static final int mtrl_picker_date_header_title=2131887078;
    public static final int mtrl_picker_date_header_unselected=2131887079;
    public static final int mtrl_picker_day_of_week_column_header=2131887080;
    public static final int mtrl_picker_invalid_format=2131887081;
    public static final int mtrl_picker_invalid_format_example=2131887082;
    public static final int mtrl_picker_invalid_format_use=2131887083;
    public static final int mtrl_picker_invalid_range=2131887084;
    public static final int mtrl_picker_navigate_to_year_description=2131887085;
    public static final int mtrl_picker_out_of_range=2131887086;
    public static final int mtrl_picker_range_header_only_end_selected=2131887087;
    public static final int mtrl_picker_range_header_only_start_selected=2131887088;
    public static final int mtrl_picker_range_header_selected=2131887089;
    public static final int mtrl_picker_range_header_title=2131887090;
    public static final int mtrl_picker_range_header_unselected=2131887091;
    public static final int mtrl_picker_save=2131887092;
    public static final int mtrl_picker_text_input_date_hint=2131887093;
    public static final int mtrl_picker_text_input_date_range_end_hint=2131887094;
    public static final int mtrl_picker_text_input_date_range_start_hint=2131887095;
    public static final int mtrl_picker_text_input_day_abbr=2131887096;
    public static final int mtrl_picker_text_input_month_abbr=2131887097;
    public static final int mtrl_picker_text_input_year_abbr=2131887098;
    public static final int mtrl_picker_toggle_to_calendar_input_mode=2131887099;
    public static final int mtrl_picker_toggle_to_day_selection=2131887100;
    public static final int mtrl_picker_toggle_to_text_input_mode=2131887101;
    public static final int mtrl_picker_toggle_to_year_selection=2131887102;
    /**
     * no and no_more_data are not adjacent values (2131887185 and 2131887192), so neither can be
     * derived from the other.
     */
    public static final int no=2131887185;
    public static final int no_more_data=2131887192;
    public static final int ok=2131887226;
    public static final int password_toggle_content_description=2131887240;
    public static final int path_password_eye=2131887241;
    public static final int path_password_eye_mask_strike_through=2131887242;
    public static final int path_password_eye_mask_visible=2131887243;
    public static final int path_password_strike_through=2131887244;
    public static final int post_failed_hint=2131887312;
    public static final int prompt_email=2131887329;
    public static final int prompt_password=2131887330;
    public static final int rc_read_receipt_status=2131887344;
    public static final int roboto_light=2131887376;
    public static final int roboto_medium=2131887377;
    public static final int roboto_regular=2131887378;
    public static final int search_menu_title=2131887413;
    public static final int selected=2131887424;
    /**
     * send_count through send_friend_success_share form a run from 2131887426 to 2131887430; the
     * next value, setting from the static block, comes after a gap at 2131887434.
     */
    public static final int send_count=2131887426;
    public static final int send_count_zero=2131887427;
    public static final int send_friend_fail_share=2131887428;
    public static final int send_friend_some_success_share=2131887429;
    public static final int send_friend_success_share=2131887430;
    /**
     * Blank final set to 2131887434, after send_friend_success_share (2131887430) and before
     * someone_send_you_message (2131887464).
     */
    public static final int setting;
    public static final int someone_send_you_message=2131887464;
    public static final int status_bar_notification_info_overflow=2131887502;
    /**
     * Blank final set to 2131887515, between status_bar_notification_info_overflow (2131887502)
     * and title_activity_login (2131887528).
     */
    public static final int system_settings;
    public static final int title_activity_login=2131887528;
    /**
     * Last and highest value, 2131887704; every value in the table lies between 2131886080 and
     * this number.
     */
    public static final int welcome=2131887704;

    static {
        // Runs once when the class is initialized, before any of the seventeen blank finals can be
        // read from outside; the compiler requires each of them to be assigned exactly once here,
        // so dropping or duplicating a line fails compilation.
        _ok=2131886080;
        app_name=2131886147;
        base_network_unavailable=2131886166;
        cancel=2131886286;
        im_copy_ed=2131886705;
        im_permission_deny_save_photo=2131886714;
        im_recall_failed=2131886717;
        im_recall_receiver=2131886718;
        im_recall_send=2131886719;
        im_save_image_failed=2131886721;
        im_save_image_success=2131886722;
        im_send_failed=2131886723;
        im_tip_remove_msg=2131886729;
        im_tip_remove_msg_failed=2131886730;
        im_unknown_msg=2131886736;
        // setting and system_settings are assigned last, matching their late positions in the
        // field list; the order of assignments within this block does not change the values
        // readers see, since no assignment reads another field.
        setting=2131887434;
        system_settings=2131887515;
    }
}
