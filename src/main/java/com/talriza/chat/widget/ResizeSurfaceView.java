/*
 * A TextureView, built on the application context, that may measure larger than its parent allows.
 * When its layout params describe a portrait size (width below height) and either dimension
 * exceeds what the measure spec offers, it takes the layout param size as is. For example, params
 * of 1080 by 1920 against a 1080 by 1700 spec measure at 1080 by 1920. Otherwise the standard
 * measurement applies.
 */
package com.talriza.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class ResizeSurfaceView extends TextureView {
    public ResizeSurfaceView(Context context) {
        super(context.getApplicationContext());
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context.getApplicationContext(), attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (getLayoutParams().width < getLayoutParams().height) {
            if (getLayoutParams().width > width || getLayoutParams().height > height) {
                setMeasuredDimension(getLayoutParams().width, getLayoutParams().height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
