/*
 * Keeps the keyboard's action key for this view by clearing IME_FLAG_NO_ENTER_ACTION after the
 * superclass has built the input connection and filled in the editor info.
 */
package com.talriza.chat.ui.activity.me;

import android.content.Context;
import android.support.v7.widget.m;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class MultiEditText extends m {
    public MultiEditText(Context context) {
        super(context);
    }

    public MultiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection input = super.onCreateInputConnection(outAttrs);
        // Flags are touched only when the superclass returned a connection; a null result passes
        // through unchanged.
        if (input != null) {
            // Keep the IME action key instead of a plain enter key
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return input;
    }
}
