/*
 * Scales its children's fixed sizes and vertical margins once, on the next measure after setScale.
 * Scaling happens at most once per instance, because scaleApplied is never cleared; later setScale
 * calls only store new factors.
 */
package com.talriza.chat.recommend.following.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ScreenAdapterLayout extends LinearLayout {


    /**
     * 下次测量时应用到子元素宽高（scaleX、scaleY）和上下边距（scaleY）的缩放比例
     */
    private float scaleX;
    private float scaleY;

    private boolean scalePending = false;//等待缩放状态的标记
    private boolean scaleApplied = false;//是否已成功缩放状态的标记

    public ScreenAdapterLayout(Context context) {
        super(context);
    }

    public ScreenAdapterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //先判断是否需要缩放,而且没有缩放过
        if (scalePending && !scaleApplied) {
            // Set before the loop, so a second setScale never triggers another pass.
            scaleApplied = true;

            //重置宽高
            int count = getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    View v = getChildAt(i);
                    LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                    // Only a positive width is scaled; MATCH_PARENT (-1) and WRAP_CONTENT (-2)
                    // stay. The height is scaled only if the width was, e.g. 200x100 at 1.5, 2
                    // becomes 300x200. The int cast truncates, so 101 at 0.5 gives 50.
                    if (lp.width > 0) {
                        //重置宽高
                        lp.width = (int) (lp.width * scaleX);
                        if (lp.height > 0) lp.height = (int) (lp.height * scaleY);
                    }
                    //重置边距
                    lp.topMargin = (int) (lp.topMargin * scaleY);
                    lp.bottomMargin = (int) (lp.bottomMargin * scaleY);
                }
            }
            scalePending = false;
        }

        // Params are changed before the superclass measures, so this same pass already uses the
        // scaled values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only records factors and marks them pending; it requests no layout, so nothing changes until
     * the next measure.
     */
    public void setScale(float scaleX, float scaleY) {
        scalePending = true;

        this.scaleX = scaleX;
        this.scaleY = scaleY;

    }
}
