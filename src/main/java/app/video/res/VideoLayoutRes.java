/*
 * Holds layout resource identifiers for the video screens as literal int constants on a final
 * class with no instance members. Each value is inlined into the classes that read it.
 */
package app.video.res;

public final class VideoLayoutRes {

    public static final int video_dialog_quality_switch = 2131559235;
    /**
     * This value lies well below every video_ layout value in this class, so it is not part of
     * that numeric range even though it sits beside them.
     */
    public static final int guide_item_image_list= 2131558745;

    public static final int video_fragment_default = 2131559236;
    public static final int video_fragment_list = 2131559237;
    public static final int video_guide_double_click = 2131559238;
    public static final int video_guide_swipe_up = 2131559239;
    public static final int video_item_ad_tornetra = 2131559240;
    public static final int video_item_ad_tornetra_content = 2131559241;
    public static final int video_item_ad_stimulate = 2131559242;
    public static final int video_item_image = 2131559243;
    public static final int video_item_network = 2131559245;
    public static final int video_item_quality = 2131559246;
    public static final int video_item_video = 2131559247;
    public static final int video_item_video_sticker = 2131559249;

    /**
     * These two are declared after video_item_video_sticker, but their values are lower.
     * Declaration order says nothing about value order.
     */
    public static final int video_item_video_hashtag = 2131559248;
    public static final int video_item_imagelist = 2131559244;

    public static final int video_layer_ad_button = 2131559250;
    public static final int video_layer_ad_repeat = 2131559251;
    public static final int video_layer_ad_repeat_vs = 2131559252;
    public static final int video_layer_ad_style_webview_root = 2131559253;
    public static final int video_layer_ad_style_webview_vs = 2131559254;
    public static final int video_layer_ad_webview = 2131559255;
    public static final int video_layer_ad_webview_vs = 2131559256;
    public static final int video_layer_author_info = 2131559257;
    public static final int video_layer_back = 2131559258;
    public static final int video_layer_back_vs = 2131559259;
    public static final int video_layer_bottom_comment = 2131559260;
    public static final int video_layer_bottom_comment_vs = 2131559261;
    public static final int video_layer_cover = 2131559262;
    /**
     * video_layer_default is declared before video_layer_debug, but its value is one higher, so
     * the two are listed out of numeric order.
     */
    public static final int video_layer_default = 2131559264;
    public static final int video_layer_debug = 2131559263;
    public static final int video_layer_network_tip = 2131559265;
    public static final int video_layer_no_net = 2131559266;
    public static final int video_layer_nothing = 2131559267;
    public static final int video_layer_play_controller = 2131559268;
    public static final int video_layer_right_menu = 2131559269;
    public static final int video_layer_video = 2131559270;
    public static final int video_viewstub_syritro = 2131559276;
    public static final int video_viewstub_retry = 2131559277;
    public static final int video_viewstub_retry_make_videos = 2131559278;
}
