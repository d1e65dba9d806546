/*
 * Declares a listener implementing RecyclerView.p_2 with four static helpers that take the
 * listener, one of them also a boolean. Each body is throw null, so every call raises a
 * NullPointerException.
 */
package com.talriza.chat.ui.activity.notice.listener;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemSwipeListener implements RecyclerView.p_2 {

    static boolean access$2700(RecyclerItemSwipeListener listener) {
        throw null;
    }

    static boolean access$2800(RecyclerItemSwipeListener listener, boolean z) {
        throw null;
    }

    static boolean access$3700(RecyclerItemSwipeListener listener) {
        throw null;
    }

    static int access$3800(RecyclerItemSwipeListener listener) {
        throw null;
    }
}
