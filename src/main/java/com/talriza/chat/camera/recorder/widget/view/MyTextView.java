/*
 * A text view with standard AppCompat measuring and drawing. Its onMeasure override defers to the
 * parent and changes nothing, so it sizes itself exactly as an AppCompatTextView would.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTextView extends AppCompatTextView {

    public MyTextView(Context context) {
        super(context);
    }

    //测量
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This must run first, because a View's onMeasure has to set the measured dimension, and
        // the parent call is what sets it here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        new StringBuilder().append("onMeasure: ").append(width).append(getMeasuredWidth());
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
