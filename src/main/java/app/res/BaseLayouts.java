package app.res;

import com.talriza.chat.R;

/**
 * The layout resources of the base dialogs, by the names the code uses.
 */
public final class BaseLayouts {
    public static final int base_dialog_loading = R.layout.base_dialog_loading;
    public static final int base_dialog_loading_ = R.layout.base_dialog_loading_;
    public static final int base_layout_message_dialog = R.layout.base_layout_message_dialog;
    public static final int dialog_new_confirm_layout = R.layout.dialog_new_confirm_layout;

    private BaseLayouts() {
    }
}
