package com.tn.lib.widget.dialog;

/**
 * Clicks on the two buttons of an {@link AlertDialogBuilder}. The left (negative, cancel) button
 * and the right (positive, confirm) button are known under several names; a listener overrides
 * the one it uses, and the dialog calls every name of the button that was pressed.
 */
public interface DialogListener {
    default void onLeftClick() {
    }

    default void onRightClick() {
    }

    default void onLeft() {
    }

    default void onRight() {
    }

    default void onCancel() {
    }

    default void onConfirm() {
    }

    default void onNegative() {
    }

    default void onPositive() {
    }

    default void onNegativeClick() {
    }

    default void onPositiveClick() {
    }

    default void onCancelClick() {
    }

    default void onConfirmClick() {
    }
}
