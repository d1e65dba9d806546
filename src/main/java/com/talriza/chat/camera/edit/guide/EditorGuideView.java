/*
 * Full-screen RelativeLayout that hosts an inflated guide. It is clickable and focusable, so the
 * overlay takes touches instead of the editor views beneath it, and it draws a color resource as
 * its background.
 */
package com.talriza.chat.camera.edit.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.talriza.chat.net.R;

public class EditorGuideView extends RelativeLayout {

    public EditorGuideView(Context context) {
        super(context);
        setupView();
    }

    private void setupView() {
        setClickable(true);
        setFocusable(true);
        setBackgroundColor(ResourcesCompat.getColor(
                getResources(), R.color.black_70_p, null));
    }


    public EditorGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }
}
