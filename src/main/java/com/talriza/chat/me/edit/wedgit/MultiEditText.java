/*
 * An AppCompatEditText that changes only the input connection it creates, so the keyboard can show
 * the editor's action key even for multi-line text.
 */
package com.talriza.chat.me.edit.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class MultiEditText extends AppCompatEditText {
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
        final InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // EditText sets IME_FLAG_NO_ENTER_ACTION for multi-line input. Clearing it lets the
        // keyboard show the configured action in place of a newline key. This is done only when a
        // connection exists.
        if (inputConnection != null) {
            //去除回车按钮
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return inputConnection;
    }
}
