/*
 * A banner whose height is forced to exactly its width divided by ratio. At the default 3.06383,
 * 1080 px wide gives 352 px after truncation. A ratio of 0 leaves the parent's height spec
 * unchanged.
 */
package com.talriza.chat.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.youth.banner.Banner;

public class RatioBanner extends Banner {
    private float ratio = 3.06383f;

    public RatioBanner(Context context) {
        super(context);
    }

    public RatioBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes an int, so after a call only whole-number ratios apply.
     */
    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度根据使用不同比例的图片会有变化
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (ratio != 0.f) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
