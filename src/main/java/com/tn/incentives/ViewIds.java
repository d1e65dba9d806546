/*
 * Gives the incentive screens' view ids as named constants, so their code can find views through
 * this class. Each field holds the int of the R.id field with the same name, and is read when the
 * class is first used.
 */
package com.tn.incentives;

import com.talriza.chat.R;

/** View ids of the incentive screens' layouts. */
public final class ViewIds {
    /**
     * Private constructor: the class is never instantiated and serves as a holder of static ids.
     */
    private ViewIds() {
    }

    public static final int ad_container = R.id.ad_container;
    /**
     * A rename in R must be repeated here, or this class no longer compiles.
     */
    public static final int base_view_empty = R.id.base_view_empty;
    public static final int base_view_failed = R.id.base_view_failed;
    public static final int base_view_loading = R.id.base_view_loading;
    public static final int base_view_offline = R.id.base_view_offline;
    public static final int btn_close = R.id.btn_close;
    public static final int btn_voice = R.id.btn_voice;
    public static final int cl_content = R.id.cl_content;
    public static final int cl_download = R.id.cl_download;
    public static final int cl_loading = R.id.cl_loading;
    public static final int fl_content = R.id.fl_content;
    public static final int fl_video = R.id.fl_video;
    public static final int iv_back = R.id.iv_back;
    public static final int iv_icon = R.id.iv_icon;
    public static final int progress_bar = R.id.progress_bar;
    public static final int tv_app_desc = R.id.tv_app_desc;
    public static final int tv_app_name = R.id.tv_app_name;
    public static final int tv_coin = R.id.tv_coin;
    public static final int tv_desc = R.id.tv_desc;
    public static final int tv_download = R.id.tv_download;
    public static final int tv_load_status = R.id.tv_load_status;
    public static final int tv_noted = R.id.tv_noted;
    public static final int tv_tips = R.id.tv_tips;
    public static final int tv_title = R.id.tv_title;
    public static final int tv_unit = R.id.tv_unit;
}
