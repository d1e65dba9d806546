/*
 * Collects identifier constants for the video module as public static final int fields on a final
 * class with no instance members. Every field is set by a literal in its declaration. Unlike the
 * drawable and string holders, this class therefore needs no static initializer, and each value is
 * a compile-time constant that javac copies into any class that reads it.
 */
package app.video.res;

/**
 * The values are plain int, so the compiler cannot tell one of these from a drawable, layout or
 * string constant in the sibling classes, and passing the wrong kind still compiles.
 */
public final class VideoIdRes {

    /**
     * Fields are grouped loosely by name rather than sorted by value. The long first run mostly
     * rises in value, with exceptions such as adChoicesView and ll_btn. Entries from ad_page
     * onward do not follow that order, so no code may assume the fields are sorted.
     */
    public static final int ad_btn_layout = 2131361913;
    public static final int ad_btn_layout_stub = 2131361914;
    public static final int ad_btn_txt = 2131361915;

    public static final int adChoicesView = 2131361911;

    public static final int ad_icon = 2131361922;
    public static final int ad_name = 2131361923;
    public static final int ad_repeat = 2131361926;
    public static final int ad_title = 2131361928;
    public static final int ad_web_view = 2131361932;
    public static final int ad_btn = 2131361912;
    public static final int ad_close_layout = 2131361918;

    public static final int animation_next = 2131361998;
    public static final int animation_pre = 2131361999;
    public static final int animation_view = 2131362000;

    public static final int author_header_container = 2131362020;
    /**
     * Every value here is a constant expression and no two fields share a value. Any of them can
     * therefore be used as a case label in one switch on an int without a duplicate-label error.
     */
    public static final int btn_close = 2131362098;
    public static final int btn_next = 2131362110;
    public static final int btn_out_post = 2131362113;
    public static final int btn_pre = 2131362120;
    public static final int call_to_action = 2131362143;
    public static final int connection_btn_retry = 2131362325;
    public static final int controller_iv_pause = 2131362339;
    public static final int controller_loading = 2131362340;
    public static final int controller_seekbar = 2131362341;
    public static final int coverview = 2131362363;
    public static final int divider = 2131362424;
    public static final int fl_header = 2131362637;
    public static final int fl_media_view = 2131362639;
    public static final int hashtag_item_root = 2131362723;
    public static final int iv_comment = 2131362942;
    public static final int iv_hashtag = 2131362973;
    public static final int iv_header = 2131362976;
    public static final int iv_header_border = 2131362977;
    public static final int iv_location = 2131362984;
    public static final int iv_mv_icon = 2131363000;
    public static final int iv_picture = 2131363018;
    public static final int iv_portrait = 2131363023;
    public static final int iv_share = 2131363032;
    public static final int iv_video_follow = 2131363056;
    public static final int iv_write = 2131363059;
    public static final int la_loading = 2131363066;
    public static final int lav_like = 2131363072;
    public static final int layer_ad_repeat = 2131363077;
    public static final int layer_ad_style_webview_vs = 2131363078;
    public static final int layer_ad_web = 2131363079;
    public static final int layer_author = 2131363080;
    public static final int layer_back = 2131363081;
    public static final int layer_comment = 2131363082;
    public static final int layer_cover = 2131363083;
    public static final int layer_network = 2131363084;
    public static final int layer_no_net = 2131363085;
    public static final int layer_play_controller = 2131363087;
    public static final int layer_right_menu = 2131363088;
    /**
     * Changing a literal here changes only this constant. Classes compiled against the old value
     * keep it until they are rebuilt, because the number was inlined into them.
     */
    public static final int layer_video = 2131363089;
    public static final int ll_ad_repeat = 2131363132;
    public static final int ll_location = 2131363149;
    public static final int ll_btn = 2131363138;
    public static final int ln_iv_cover = 2131363185;
    public static final int ln_li_tips = 2131363186;
    public static final int ln_unavailable_open_btn = 2131363187;
    public static final int ln_v_top = 2131363188;
    public static final int lv_v_bottom = 2131363209;
    public static final int make_video_btn_retry = 2131363225;
    public static final int mv_btn_layout = 2131363317;
    public static final int mv_btn_txt = 2131363319;
    public static final int native_ad_body = 2131363338;
    public static final int native_ad_title = 2131363339;
    public static final int network_tip_bar = 2131363357;
    public static final int pop_btn_retry = 2131363619;
    public static final int pop_loading = 2131363621;
    public static final int pop_stub_retry = 2131363622;
    public static final int pop_stub_retry_make_videos = 2131363623;
    public static final int popular_swipe_layout = 2131363628;
    public static final int progress_view = 2131363648;
    public static final int rl_comment_input_container = 2131363757;
    public static final int rl_distance = 2131363761;
    public static final int rl_next = 2131363780;
    public static final int rl_pre = 2131363781;
    public static final int secret_view = 2131363858;
    public static final int store_mark_view = 2131363981;
    public static final int tv_comment = 2131364227;
    public static final int tv_default = 2131364240;
    public static final int tv_hashtag = 2131364276;
    public static final int tv_like = 2131364292;
    public static final int tv_like_number = 2131364294;
    public static final int tv_location = 2131364296;
    public static final int tv_out_edit = 2131364335;
    public static final int tv_out_tips = 2131364336;
    public static final int tv_relation = 2131364361;
    public static final int tv_share = 2131364373;
    public static final int tv_tips = 2131364409;
    public static final int tv_very_close = 2131364425;
    public static final int tv_video_desc = 2131364427;
    public static final int video_author_details = 2131364534;
    public static final int video_cover = 2131364535;
    public static final int video_fl_container2 = 2131364543;
    public static final int video_gold_play_root = 2131364544;
    public static final int video_loading_more = 2131364549;
    public static final int video_play_back_layout = 2131364551;
    public static final int video_tv_author_name = 2131364559;
    public static final int view_pager2 = 2131364574;
    public static final int view_top_bg = 2131364587;
    /**
     * From here on, the values fall back into ranges already used above. For example, ad_page and
     * ad_web land among the ad values near the top, yet none repeats an earlier value.
     */
    public static final int ad_page = 2131361924;
    public static final int ad_unit = 2131361929;
    public static final int ad_web = 2131361930;
    public static final int ad_web_stub = 2131361931;
    public static final int tv_player_type = 2131364346;
    public static final int tv_player_view = 2131364347;
    public static final int tv_position = 2131364349;
    public static final int tv_recommend = 2131364358;
    public static final int rl_location = 2131363773;
    public static final int tv_quality_desc = 2131364357;
    public static final int guide_layout = 2131362710;
    public static final int home_swipe_up_guide_layout = 2131362742;
    public static final int root_play_controller = 2131363797;
    public static final int layer_nothing = 2131363086;
    public static final int tv_quality = 2131364356;
    public static final int rv_quality = 2131363812;
    public static final int video_syritro_container = 2131364545;
    public static final int pop_first_retry = 2131363620;
    public static final int pop_video_retry = 2131363624;
    /**
     * The btn_ fields below are declared in no numeric order. Their values all lie between those
     * of btn_close and call_to_action above, from 2131362106 for btn_insert up to 2131362135 for
     * btn_switch_player.
     */
    public static final int btn_prepare = 2131362122;
    public static final int btn_preload = 2131362121;
    public static final int btn_replace = 2131362128;
    public static final int btn_remove_and_insert_item = 2131362126;
    public static final int btn_insert_item = 2131362107;
    public static final int btn_remove_item = 2131362127;
    public static final int btn_scroll = 2131362131;
    public static final int btn_insert = 2131362106;
    public static final int btn_start = 2131362133;
    public static final int btn_switch_player = 2131362135;
    public static final int btn_pause = 2131362114;
    public static final int btn_request = 2131362129;
    public static final int btn_remove = 2131362125;
    public static final int expand = 2131362574;
    public static final int online_dot = 2131363478;
    public static final int rv_hashtag_list = 2131363808;
    public static final int shrink = 2131363920;
    public static final int tv_hashtag_icon = 2131364277;
    /**
     * btn_close_stub's value is exactly one more than btn_close's, even though the two are
     * declared far apart.
     */
    public static final int btn_close_stub = 2131362099;
    public static final int im_sel = 2131362817;
    public static final int rl_comment_input_stub = 2131363758;
    public static final int rl_comment_input = 2131363756;
    public static final int vs_repeat = 2131364617;
    /**
     * ad_content's value falls between ad_close_layout and ad_icon in the ad range at the top.
     */
    public static final int ad_content = 2131361920;
}
