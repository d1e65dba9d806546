/*
 * Gives a view a rounded-rectangle outline whose corner radius is expand. offsetMode can stretch
 * the rectangle past one edge by twice the radius, so the rounded corners on that edge fall
 * outside the view's bounds. getOutline rebuilds the rectangle from the measured size on every
 * call.
 */
package com.talriza.chat.im.model.util;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class OutlineOffsetProvider extends ViewOutlineProvider {

    //0为正常，1为在右边扩散，2为在左边扩散，3为在下边扩散，4为在上边扩散
    private int offsetMode = 0;

    // 圆角半径，同时决定扩散的距离（两倍半径）
    private float expand;

    public OutlineOffsetProvider(float expand) {
        this.expand = expand;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // 获取真实的尺寸
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // The rectangle is in the view's own coordinates, starting at 0,0 and sized from the
        // measured width and height.
        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();

        Rect viewBound;
        if (offsetMode == 1) {
            // 重新计算尺寸
            int left = 0;
            int top = 0;
            // A width of 100 with expand 8 gives right = ceil(116) = 116, so the right-hand
            // rounded corners lie past the view's right edge.
            int right = (int) Math.ceil(viewWidth + expand * 2);
            int bottom = viewHeight;
            viewBound = new Rect(left, top, right, bottom);
        } else if (offsetMode == 2) {
            // 重新计算尺寸
            int left = (int) Math.floor(-expand * 2);
            int top = 0;
            int right = viewWidth;
            int bottom = viewHeight;
            viewBound = new Rect(left, top, right, bottom);
        } else if (offsetMode == 3) {
            // 重新计算尺寸
            int left = 0;
            int top = 0;
            int right = viewWidth;
            int bottom = (int) Math.ceil(viewHeight + expand * 2);
            viewBound = new Rect(left, top, right, bottom);
        } else if (offsetMode == 4) {
            // 重新计算尺寸
            int left = 0;
            int top = (int) Math.floor(-expand * 2);
            int right = viewWidth;
            int bottom = viewHeight;
            viewBound = new Rect(left, top, right, bottom);
        } else {
            // 重新计算尺寸
            int left = 0;
            // Any mode other than 1 to 4, including the default 0, uses the plain measured bounds.
            int top = 0;
            int right = viewWidth;
            int bottom = viewHeight;
            viewBound = new Rect(left, top, right, bottom);
        }

        // expand is the corner radius in every mode, and in modes 1 to 4 it also sets the stretch
        // distance.
        outline.setRoundRect(viewBound, expand);
    }

    /**
     * offsetMode: 1 stretches right, 2 left, 3 down and 4 up.
     */
    public OutlineOffsetProvider(float expand, int offsetMode) {
        this.expand = expand;
        this.offsetMode = offsetMode;
    }
}
