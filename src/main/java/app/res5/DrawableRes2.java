/*
 * Holds a table of int identifiers as public static final fields of one final class, with no
 * methods and no mutable state. Most fields are constant variables given their value where
 * declared, which the Java compiler copies into every class that reads them. Five are blank finals
 * assigned once by the static initializer at the end, so readers fetch them at run time instead.
 * Values rise strictly from the first field to the last, but with jumps, so one value can be
 * computed from a neighbour's only inside the consecutive runs noted below.
 */
package app.res5;

public final class DrawableRes2 {
    public static final int base_empty=2131689500;
    public static final int base_empty_icon=2131689501;
    public static final int base_empty_refresh_blue_icon=2131689502;
    public static final int base_empty_refresh_blue_press_icon=2131689503;
    /**
     * The value skips one past base_empty_refresh_blue_press_icon (2131689503 to 2131689505) and
     * jumps again to ic_back (2131689604), so arithmetic across these names gives values not
     * defined in this class.
     */
    public static final int base_login_error_tip=2131689505;
    public static final int ic_back=2131689604;
    public static final int ic_base_go_black=2131689607;
    public static final int ic_block=2131689614;
    public static final int ic_block_message=2131689615;
    /**
     * From here through im_user_def_head the values run without gaps from 2131689737 to
     * 2131689760, counting the five blank finals, whose static-block values fill their places in
     * the sequence.
     */
    public static final int im_chat_image_loading=2131689737;
    public static final int im_chat_top_tip_close_icon=2131689738;
    public static final int im_friend_icon=2131689739;
    public static final int im_icon_chat_send=2131689740;
    /**
     * Blank final: not a constant expression, so it cannot serve as a switch case label or
     * annotation element, and a change to its static-block value reaches readers without
     * recompiling them.
     */
    public static final int im_icon_chat_warning;
    public static final int im_icon_play=2131689742;
    public static final int im_icon_sel_pic=2131689743;
    public static final int im_icon_select_nor=2131689744;
    public static final int im_icon_selected=2131689745;
    public static final int im_icon_sending=2131689746;
    public static final int im_icon_title_back;
    public static final int im_icon_title_back_white=2131689748;
    public static final int im_icon_title_menu=2131689749;
    public static final int im_item_bg_left=2131689750;
    public static final int im_item_bg_line_left=2131689751;
    public static final int im_item_bg_line_right=2131689752;
    public static final int im_item_bg_right=2131689753;
    public static final int im_mute_icon=2131689754;
    public static final int im_preivew_loading_white=2131689755;
    public static final int im_preview_down_done=2131689756;
    public static final int im_preview_down_icon;
    public static final int im_progress_loading=2131689758;
    public static final int im_refresh_arraw_gray;
    public static final int im_user_def_head;
    public static final int libui_base_empty_refresh_blue_icon=2131689786;
    public static final int libui_base_empty_refresh_blue_press_icon=2131689787;
    public static final int libui_ic_back_black=2131689788;
    public static final int libui_ic_basic_close_white=2131689789;
    public static final int libui_ic_checked=2131689790;
    public static final int libui_ic_close_dialog=2131689791;
    public static final int libui_ic_edit=2131689792;
    public static final int libui_ic_search=2131689793;
    public static final int libui_ic_unchecked=2131689794;
    public static final int libui_img_load_more=2131689795;
    public static final int libui_iv_close_circle=2131689796;
    public static final int libui_iv_close_solid_circle=2131689797;
    /**
     * Nineteen consecutive values: the field with suffix n (0 to 18) equals 2131689798 + n, e.g.
     * suffix 00005 is 2131689803 and 00018 is 2131689816.
     */
    public static final int libui_jiazai_00000=2131689798;
    public static final int libui_jiazai_00001=2131689799;
    public static final int libui_jiazai_00002=2131689800;
    public static final int libui_jiazai_00003=2131689801;
    public static final int libui_jiazai_00004=2131689802;
    public static final int libui_jiazai_00005=2131689803;
    public static final int libui_jiazai_00006=2131689804;
    public static final int libui_jiazai_00007=2131689805;
    public static final int libui_jiazai_00008=2131689806;
    public static final int libui_jiazai_00009=2131689807;
    public static final int libui_jiazai_00010=2131689808;
    public static final int libui_jiazai_00011=2131689809;
    public static final int libui_jiazai_00012=2131689810;
    public static final int libui_jiazai_00013=2131689811;
    public static final int libui_jiazai_00014=2131689812;
    public static final int libui_jiazai_00015=2131689813;
    public static final int libui_jiazai_00016=2131689814;
    public static final int libui_jiazai_00017=2131689815;
    public static final int libui_jiazai_00018=2131689816;
    public static final int libui_upload_error_image=2131689817;
    public static final int upload_error_image=2131689859;

    static {
        // Runs once at class initialization; each blank final above must be assigned exactly once
        // here, and the compiler rejects both a missing and a repeated assignment.
        im_icon_chat_warning=2131689741;
        im_icon_title_back=2131689747;
        im_preview_down_icon=2131689757;
        im_refresh_arraw_gray=2131689759;
        im_user_def_head=2131689760;
    }
}
