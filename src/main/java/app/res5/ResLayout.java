/*
 * Re-exposes the layout resources of the IM screens under fixed names in app.res5, each a direct
 * copy of the R.layout constant with the same name. A layout renamed or deleted in the resources
 * fails to compile here. Fields are sorted alphabetically.
 */
package app.res5;

import com.talriza.chat.R;

/**
 * The layout resources of the IM screens, by the names the code uses.
 */
public final class ResLayout {
    public static final int activity_main = R.layout.activity_main;
    /**
     * The name keeps the resource spelling, i_m_ rather than im_.
     */
    public static final int i_m_conversation_fragment = R.layout.i_m_conversation_fragment;
    public static final int im_chat_image_item = R.layout.im_chat_image_item;
    public static final int im_chat_long_press_layout = R.layout.im_chat_long_press_layout;
    public static final int im_chat_photo_share = R.layout.im_chat_photo_share;
    public static final int im_chat_recall = R.layout.im_chat_recall;
    public static final int im_chat_setting = R.layout.im_chat_setting;
    public static final int im_chat_text_item = R.layout.im_chat_text_item;
    public static final int im_chat_tip_date = R.layout.im_chat_tip_date;
    public static final int im_chat_tip_notice = R.layout.im_chat_tip_notice;
    public static final int im_chat_video_share = R.layout.im_chat_video_share;
    public static final int im_conversation_item = R.layout.im_conversation_item;
    public static final int im_fragment_base = R.layout.im_fragment_base;
    public static final int im_item_preview_image = R.layout.im_item_preview_image;
    public static final int im_preview_media_ui = R.layout.im_preview_media_ui;
    public static final int im_progress_widget = R.layout.im_progress_widget;
    public static final int im_refresh_header = R.layout.im_refresh_header;
    public static final int im_ui_container_layout = R.layout.im_ui_container_layout;

    /**
     * Private constructor: the class only holds constants.
     */
    private ResLayout() {
    }
}
