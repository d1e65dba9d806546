/*
 * Holds drawable resource identifiers for the video screens as public static final int fields, so
 * callers can refer to them by name without reading the generated R class. The class is final and
 * has no instance members, so it is only ever read through its static fields. Most fields take a
 * literal in their declaration. The rest are blank finals, each set once in the static initializer
 * when the class is first initialized.
 */
package app.video.res;

/**
 * Asks tools to suppress every warning for the class; it changes no value and has no effect at run
 * time.
 */
@SuppressWarnings({"ALL"})
public final class VideoDrawableRes {
    // A literal initializer makes a field a compile-time constant, so javac copies the value into
    // every class that reads it, and a caller keeps the old number until it is recompiled.
    public static final int video_icon_default_avatar = 2131232253;

    public static final int video_ad_button_bg = 2131232216;
    public static final int video_ad_button_bg_press = 2131232217;
    public static final int video_ad_button_selector = 2131232218;
    public static final int video_ad_web_close = 2131232219;
    public static final int video_ad_white_arrow_right = 2131232220;
    public static final int video_bg_4dp_corner = 2131232221;

    public static final int video_comment_edit = 2131232233;
    public static final int video_comment_send = 2131232234;

    public static final int video_error_net = 2131232235;
    public static final int video_error_net_explore = 2131232236;
    public static final int video_error_net_explore_top = 2131232237;

    public static final int video_home_tab_bg = 2131232238;
    public static final int video_img_loading = 2131232254;
    public static final int video_make_button_bg = 2131232255;

    public static final int video_no_net = 2131232256;
    public static final int video_play_back = 2131232257;
    public static final int video_play_bottom = 2131232258;
    public static final int video_play_seekbar = 2131232259;
    public static final int video_pop_loading = 2131232260;
    public static final int video_popular_follow = 2131232261;

    public static final int video_quality_item_selector = 2131232262;
    public static final int video_quality_lightning = 2131232263;
    public static final int video_quality_sel = 2131232264;
    public static final int video_quality_sel_unable = 2131232265;
    public static final int video_quality_sel_white = 2131232266;

    public static final int video_selector_dialog_quality_default_bg = 2131232267;
    public static final int video_selector_dialog_quality_default_text_color = 2131232268;
    public static final int video_shape_bg_relation = 2131232269;
    public static final int video_shape_location_bg = 2131232270;
    public static final int video_shape_location_pink_bg = 2131232271;
    public static final int video_shape_top_bg = 2131232272;

    public static final int video_bg_mv_btn_normal =  2131232225;

    public static final int video_ic_comment =  2131232240;
    public static final int video_ic_link = 2131232243;
    public static final int video_ic_nearby_location = 2131232245;
    public static final int video_ic_pop_go = 2131232246;
    public static final int video_ic_secret_lock =  2131232247;
    public static final int video_ic_video_pause = 2131232252;

    public static final int video_big_like = 2131232230;
    // Fields declared without an initializer are blank finals and must each be assigned exactly
    // once in the static block below. Because they are not constant expressions, callers read them
    // from this class at run time instead of inlining them, and they cannot serve as switch case
    // labels.
    public static final int video_bg_duet_icon_normal;
    public static final int video_bg_duet_normal;
    public static final int video_bg_hashtag_normal;
    public static final int video_bg_mv_btn_selected;
    public static final int video_bg_mv_cut_btn_selected;
    public static final int video_bg_sticker_icon_normal;
    public static final int video_bg_sticker_normal;
    public static final int video_circle = 2131232231;
    public static final int video_circle_dot = 2131232232;
    public static final int video_ic_collapse;
    public static final int video_ic_duet_fill_small;
    public static final int video_ic_expand;
    public static final int video_ic_mv_cut;
    public static final int video_ic_share;
    public static final int video_ic_share_whatsapp;
    public static final int video_ic_sticker_fill_small;
    public static final int video_ic_video_mv;

    static {
        // Runs once during class initialization. A blank final left unassigned, or assigned twice,
        // is a compile error, so every new field declared without a value needs a matching line
        // here.
        video_bg_duet_icon_normal = 2131232222;
        video_bg_duet_normal = 2131232223;
        video_bg_hashtag_normal = 2131232224;
        video_bg_mv_btn_selected = 2131232226;
        video_bg_mv_cut_btn_selected = 2131232227;
        video_bg_sticker_icon_normal = 2131232228;
        video_bg_sticker_normal = 2131232229;
        video_ic_collapse = 2131232239;
        video_ic_duet_fill_small = 2131232241;
        video_ic_expand = 2131232242;
        video_ic_mv_cut = 2131232244;
        video_ic_share = 2131232248;
        video_ic_share_whatsapp = 2131232249;
        video_ic_sticker_fill_small = 2131232250;
        video_ic_video_mv = 2131232251;
    }
}
