/*
 * Holds string resource identifiers for the video screens as public static final int fields on a
 * final class with no instance members. Fields set by a literal are compile-time constants that
 * javac inlines into callers. The blank finals are assigned in the static initializer, so callers
 * read them from this class at class-initialization time instead.
 */
package app.video.res;

public final class VideoStringRes {

    public static final int video_ad_top = 2131887617;
    public static final int video_base_network_unavailable = 2131887619;
    public static final int video_connection_fail = 2131887622;
    public static final int video_connection_fail_guide = 2131887623;
    public static final int video_creator = 2131887624;
    public static final int video_download = 2131887627;
    public static final int video_download_content = 2131887628;
    public static final int video_guide_double_like = 2131887635;
    public static final int video_relation_friend = 2131887671;
    public static final int video_recommend_network_unavailable_title = 2131887665;
    public static final int video_repeat = 2131887673;
    public static final int video_secret_video_title = 2131887678;
    public static final int video_turn_on = 2131887683;
    public static final int video_users_duet = 2131887684;


    public static final int video_quality_auto = 2131887655;
    public static final int video_quality_max = 2131887658;
    public static final int video_quality_max_tips = 2131887659;
    public static final int video_quality_set_success = 2131887660;
    public static final int video_quality_set_success_1 = 2131887661;
    public static final int video_quality_tips = 2131887662;

    public static final int video_recommmend_quality_tips = 2131887667;
    public static final int video_recommmend_quality_tips_1 = 2131887668;

    /**
     * The value of empty lies below the range used by the video_ strings, so it is not part of
     * that numeric run.
     */
    public static final int empty = 2131886486;

    public static final int video_guide_imagelist = 2131887636;

    /**
     * From here, fields without an initializer are blank finals. Each must be set exactly once in
     * the static block, and none of them may appear as a switch case label, because they are not
     * constant expressions.
     */
    public static final int video_network_disconnected_tip;
    public static final int video_network_unavailable;
    public static final int video_retry_connect;
    public static final int video_retry_connection;
    public static final int video_server_exception;
    public static final int video_video_load_error;
    public static final int video_video_no_found;
    public static final int video_guide_swipe_left;
    /**
     * A field with a literal value sits among the blank finals; it remains a compile-time
     * constant, unlike its neighbours.
     */
    public static final int video_comment_post = 2131887621;
    public static final int video_personalize_your_videos;
    public static final int video_personalize_your_photos = 2131887647;
    public static final int video_quality_default = 2131887656;

    public static final int video_retry = 2131887675;
    public static final int video_ok;
    public static final int video_comment_hint;

    public static final int video_duet_with;
    public static final int video_recommend_network_unavailable_content = 2131887664;
    public static final int video_location_very_close = 2131887640;
    public static final int video_make_videos = 2131887641;
    public static final int video_post = 2131887649;
    public static final int video_details = 2131887625;

    public static final int video_guide_swipe_up;
    public static final int video_relation_may_know = 2131887672;
    public static final int video_relation_following = 2131887670;
    public static final int video_more;
    public static final int video_hide;
    public static final int video_string_at;
    public static final int video_progress_tx_style = 2131887653;
    public static final int video_error_tip = 2131887633;

    static {
        // Assigns every blank final declared above, once each. A missing or repeated assignment
        // fails compilation, so a new blank-final field needs its own line here.
        video_network_disconnected_tip = 2131887643;
        video_network_unavailable = 2131887644;
        video_retry_connect = 2131887676;
        video_retry_connection = 2131887677;
        video_server_exception = 2131887679;
        video_video_load_error = 2131887685;
        video_video_no_found = 2131887686;
        video_guide_swipe_left = 2131887637;
        video_personalize_your_videos = 2131887648;
        video_ok = 2131887646;
        video_comment_hint = 2131887620;
        video_duet_with = 2131887632;
        video_guide_swipe_up = 2131887638;
        video_more = 2131887642;
        video_hide = 2131887639;
        video_string_at = 2131887680;
    }
}
