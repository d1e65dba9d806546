/*
 * A Toolbar that never consumes touch events itself.
 */
package com.talriza.chat.me.person.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

public class NoTouchToolBar extends Toolbar {
    public NoTouchToolBar(@NonNull Context context) {
        super(context);
    }

    public NoTouchToolBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false for every event, ACTION_DOWN included, lets touches fall through to the
        // parent and to views underneath. Child views such as navigation buttons still get events
        // first through dispatch.
        return false;
    }
}
