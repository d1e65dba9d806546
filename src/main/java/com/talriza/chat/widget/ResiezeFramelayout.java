/*
 * A frame layout that measures normally, then overrides its measured size with the exact pixel
 * sizes from its layout params. This happens only when the params ask for a portrait box (width
 * below height) that is wider than the screen, so the layout can be larger than the display.
 */
package com.talriza.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.util2.AndroidUtils;

public class ResiezeFramelayout extends FrameLayout {

    public ResiezeFramelayout(Context context) {
        super(context);
    }

    public ResiezeFramelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResiezeFramelayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        new StringBuilder().append("onMeasure: ").append(width).append(":").append(height).append(":").append(getLayoutParams().width).append(":").append(getLayoutParams().height);
        // Both checks use raw layout param values. match_parent and wrap_content are negative, so
        // only explicit sizes above the screen width trigger the override.
        if (getLayoutParams().width < getLayoutParams().height && getLayoutParams().width > AndroidUtils.getScreenWidth(getContext())) {
            setMeasuredDimension(getLayoutParams().width, getLayoutParams().height);
        }

    }
}
