package com.tn.lib.widget.dialog;

/** Holder of the alert dialog builder under the name some pages use. */
public final class TNAlertDialog {
    private TNAlertDialog() {
    }

    public static class AlertDialogBuilder extends com.tn.lib.widget.dialog.AlertDialogBuilder.Builder {
    }
}
