/*
 * A frame layout whose height is forced to exactly its width divided by an integer ratio, square
 * by default; a ratio of 0 keeps the parent's height spec.
 */
package com.talriza.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RatioFrameLayout extends FrameLayout {
    private int ratio = 1;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes effect at the next measure; this setter does not request a new layout.
     */
    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度根据使用不同比例的图片会有变化
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (ratio != 0) {
            // Integer division truncates: 1000 px wide at ratio 3 gives 333 px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
