package com.tn.lib.widget.dialog;

/** Told when an {@link AlertDialogBuilder} is cancelled (back key or a touch outside). */
public interface DialogCancelListener {
    void onCancel();
}
