/*
 * A text field that, whenever the keyboard connects, clears the no-enter-action flag that a
 * multi-line text view sets. The keyboard's Enter key then fires the field's configured IME action
 * instead of only inserting a line break.
 */
package com.talriza.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class EditVideoTitle extends AppCompatEditText {

    public EditVideoTitle(Context context) {
        super(context);
    }

    public EditVideoTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditVideoTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // outAttrs is only edited when the superclass actually produced a connection.
        if (null != ic) {
            // let the Enter key trigger the editor action
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return ic;
    }
}
