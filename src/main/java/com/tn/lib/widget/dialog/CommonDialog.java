package com.tn.lib.widget.dialog;

import android.content.Context;

/**
 * A dialog fragment that is shown by a context and a tag, and that can tell whether it shows.
 */
public abstract class CommonDialog extends BaseDialogFragment {

    public void showDialog(Context context, String tag) {
        showSafely(context, tag);
    }

    /** The same as showDialog, under the name most callers use. */
    public void show(Context context, String tag) {
        showDialog(context, tag);
    }

    public boolean isShowing() {
        return isDialogShowing();
    }
}
