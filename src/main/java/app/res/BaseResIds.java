package app.res;

import com.talriza.chat.R;

/**
 * The id resources of the base dialogs, by the names the code uses.
 */
public final class BaseResIds {
    public static final int base_dialog_message = R.id.base_dialog_message;
    public static final int base_img_loading = R.id.base_img_loading;
    public static final int base_item = R.id.base_item;
    public static final int fl = R.id.fl;
    public static final int tv_left = R.id.tv_left;
    public static final int tv_msg = R.id.tv_msg;
    public static final int tv_right = R.id.tv_right;
    public static final int tv_title = R.id.tv_title;

    private BaseResIds() {
    }
}
