/*
 * Clips its children's drawing to a rounded rectangle the size of the view. The corner radius
 * comes from a dimension resource at construction or from setRadius. The path is rebuilt whenever
 * the size changes or the radius is set, and dispatchDraw applies it inside save/restore so the
 * clip does not carry over to later drawing on the same canvas.
 */
package com.talriza.chat.camera.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talriza.chat.R;

public class RoundLinearLayout extends LinearLayout {

    private Path clipPath = new Path();
    private RectF rect = new RectF();


    private int radius = 0;


    public RoundLinearLayout(Context context) {
        super(context);
        initRadius();
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRadius();
    }

    public RoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRadius();
    }

    public RoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initRadius();
    }

    private void initRadius() {
        radius = getResources().getDimensionPixelSize(R.dimen.loading_view_radius);
    }


    /**
     * create clipPath
     *
     * @param w current view width
     * @param h current view high
     */
    private void updateClipPath(int w, int h) {

        clipPath.reset();
        rect.set(0, 0, w, h);
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);

    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Only dispatchDraw is clipped, so the layout's own background, which draw() paints
        // earlier, keeps square corners.
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath(w, h);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        updateClipPath(getWidth(), getHeight());
        postInvalidate();
    }

}
