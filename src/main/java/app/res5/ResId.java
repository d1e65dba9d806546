/*
 * Re-exposes the view ids used by the IM screens under fixed names in app.res5, so those screens
 * can find their views without importing R. Each field is a straight copy of the R.id constant of
 * the same name, so a view id renamed or removed in XML fails to compile here. Fields are sorted
 * alphabetically by resource name.
 */
package app.res5;

import com.talriza.chat.R;

/**
 * The id resources of the IM screens, by the names the code uses.
 */
public final class ResId {
    /**
     * Names keep the resource spelling; changing one here without the XML breaks the R reference.
     */
    public static final int allow_send_swichbutton = R.id.allow_send_swichbutton;
    public static final int container = R.id.container;
    public static final int conversation = R.id.conversation;
    public static final int im_bg = R.id.im_bg;
    /**
     * The im_chat_ ids that follow share one prefix in the resources.
     */
    public static final int im_chat_content = R.id.im_chat_content;
    public static final int im_chat_head = R.id.im_chat_head;
    public static final int im_chat_image = R.id.im_chat_image;
    public static final int im_chat_image_bg = R.id.im_chat_image_bg;
    public static final int im_chat_image_bg_white = R.id.im_chat_image_bg_white;
    public static final int im_chat_image_blue = R.id.im_chat_image_blue;
    public static final int im_chat_loading = R.id.im_chat_loading;
    public static final int im_chat_play = R.id.im_chat_play;
    public static final int im_chat_preload_progress = R.id.im_chat_preload_progress;
    public static final int im_chat_progress = R.id.im_chat_progress;
    public static final int im_chat_refresh_txt = R.id.im_chat_refresh_txt;
    public static final int im_chat_triangle = R.id.im_chat_triangle;
    public static final int im_chat_vertical_line_1 = R.id.im_chat_vertical_line_1;
    public static final int im_chat_vertical_line_2 = R.id.im_chat_vertical_line_2;
    public static final int im_chat_video_desc = R.id.im_chat_video_desc;
    public static final int im_chat_warning = R.id.im_chat_warning;
    public static final int im_loading_failed = R.id.im_loading_failed;
    /**
     * The im_long_press_ ids: background plus the copy, recall and remove entries.
     */
    public static final int im_long_press_bg = R.id.im_long_press_bg;
    public static final int im_long_press_copy = R.id.im_long_press_copy;
    public static final int im_long_press_recall = R.id.im_long_press_recall;
    public static final int im_long_press_remove = R.id.im_long_press_remove;
    /**
     * The im_preview_ ids, sharing one prefix.
     */
    public static final int im_preview_loading = R.id.im_preview_loading;
    public static final int im_preview_loading_bg = R.id.im_preview_loading_bg;
    public static final int im_preview_shadow = R.id.im_preview_shadow;
    public static final int im_preview_tip_button = R.id.im_preview_tip_button;
    public static final int im_preview_tip_txt = R.id.im_preview_tip_txt;
    /**
     * The im_progress_ ids; im_progress_widget also exists as a layout name in ResLayout, in a
     * separate resource type.
     */
    public static final int im_progress_txt = R.id.im_progress_txt;
    public static final int im_progress_view = R.id.im_progress_view;
    public static final int im_progress_widget = R.id.im_progress_widget;
    /**
     * The ids from here on carry no im_ prefix, so they may match ids of the same name in other
     * layouts of the app.
     */
    public static final int input = R.id.input;
    public static final int iv_go_to = R.id.iv_go_to;
    public static final int iv_head = R.id.iv_head;
    public static final int login = R.id.login;
    public static final int msg = R.id.msg;
    public static final int preview_down_status = R.id.preview_down_status;
    public static final int preview_media = R.id.preview_media;
    public static final int recyclerview = R.id.recyclerview;
    public static final int rl_user_info = R.id.rl_user_info;
    public static final int send = R.id.send;
    public static final int title_back = R.id.title_back;
    public static final int title_bg = R.id.title_bg;
    public static final int to_user_input = R.id.to_user_input;
    public static final int tv_block = R.id.tv_block;
    public static final int tv_follow = R.id.tv_follow;
    public static final int tv_name = R.id.tv_name;
    public static final int user_name = R.id.user_name;
    public static final int video_creator_avatar = R.id.video_creator_avatar;
    public static final int video_creator_name = R.id.video_creator_name;

    /**
     * Private constructor: the class only holds constants.
     */
    private ResId() {
    }
}
