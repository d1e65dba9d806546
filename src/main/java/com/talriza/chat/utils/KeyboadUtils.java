/*
 * Hides or shows the soft keyboard through the InputMethodManager that imm looks up, and each
 * method returns quietly on a null activity, view or manager. Hiding needs a window token, taken
 * from the activity's focused view or from the view that is passed in. Showing asks for focus on
 * the view first.
 */
package com.talriza.chat.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboadUtils {

    private static InputMethodManager imm(Context context) {
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Hides the keyboard that the focused view of the activity has open. */
    public static void hideKeyboard(Context context, Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view still carries the window's token, so the
            // keyboard can be hidden anyway.
            focus = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        }
        // The given context is used when present; otherwise the activity serves as the context.
        InputMethodManager manager = imm(context != null ? context : activity);
        if (manager != null && focus != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Context context, Activity activity) {
        hideKeyboard(context, activity);
    }

    public static void hideKeyboard(View view) {
        hideSoftInput(view);
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = imm(view.getContext());
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        // The keyboard is only shown for a focused view, so focus is requested before asking.
        view.requestFocus();
        InputMethodManager manager = imm(view.getContext());
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
