/*
 * Gives a view a rounded-rectangle outline in view-local coordinates, with a mode that pushes one
 * edge outward so the corners on that side fall outside the view and look square.
 */
package app.dialog3;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RoundedOutlineProvider extends ViewOutlineProvider {
    private float radius;
    private int mode = 0;

    public RoundedOutlineProvider(float radius) {
        this.radius = radius;
    }

    /**
     * @param radius
     * @param mode   0-所有边缘都成圆角;1-右边缘不是圆角;2-左边缘不是圆角;3-底部边缘不是圆角;4-顶部边缘不是圆角;
     */
    public RoundedOutlineProvider(float radius, int mode) {
        this.radius = radius;
        this.mode = mode;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // 获取范围
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);

        // 定义矩形左上右下到位置，获取init为填充后矩形
        int top = 0;
        int left = 0;

        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();

        // 实例化矩形
        Rect selfRect = null;
        // Each mode extends its edge by 2 * radius, rounded away from the view; width 100, radius
        // 8 and mode 1 give right = ceil(116) = 116.
        if(mode == 1) {
            selfRect = new Rect(left, top, (int) Math.ceil(viewWidth + 2 * radius), viewHeight);
        } else if(mode == 2) {
            selfRect = new Rect((int) Math.floor(-2 * radius), top, viewWidth, viewHeight);
        } else if(mode == 3) {
            selfRect = new Rect(left, top, viewWidth, (int) Math.ceil(viewHeight + 2 * radius));
        } else if(mode == 4) {
            selfRect = new Rect(left, (int) Math.floor(-2 * radius), viewWidth, viewHeight);
        } else {
            // Mode 0 and any unknown value round all four corners.
            selfRect = new Rect(left, top, viewWidth, viewHeight);
        }
        outline.setRoundRect(selfRect, radius);
    }
}
