/*
 * Draws a rounded rectangle that is either a plain fill or a fill with a diagonal gradient stroke,
 * depending on drawBorder. The constructors read colors, stroke width and corner radius from
 * resources and styled attributes into fields, and build the two paints once. onDraw then
 * recomputes the geometry from the current measured size and padding on every pass. setDrawBorder
 * and setFillColor change state and request a redraw with postInvalidate.
 */
package com.talriza.chat.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tornetra.common.R;

public class CanvasColorView extends View {

    private int strokeWidth;
    private int cornerRadius;
    private int halfStrokeWidth;
    private int gradientStartColor;
    private int gradientEndColor;
    /**
     * Without XML attributes this stays 0, which as an ARGB color is fully transparent; only the
     * styled-attribute path gives it a white default.
     */
    private int fillColor;

    private Paint strokePaint;
    private Paint fillPaint;

    private Path borderPath = new Path();
    private RectF borderRect = new RectF();
    private RectF fillRect = new RectF();

    private boolean drawBorder = true;

    public CanvasColorView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    /**
     * The fill bounds are the padded content area with no stroke inset; they are used only when
     * the border is off.
     */
    private void updateFillRect() {
        fillRect.left = getPaddingStart();
        fillRect.top = getPaddingTop();
        fillRect.right = getMeasuredWidth() - getPaddingEnd();
        fillRect.bottom = getMeasuredHeight() - getPaddingBottom();
    }

    /**
     * Rebuilds the gradient shader and the inset border bounds on every draw, so a size change
     * after the first draw is picked up. The rectangle shrinks by half the stroke on each side
     * because a stroke is centered on its outline: with width 100, no padding and a 3px stroke,
     * halfStrokeWidth is 2 and the edges sit at 2 and 98, keeping the stroke inside the view.
     */
    private void updateBorderPath() {
        int left = getPaddingStart();
        int top = getPaddingTop();
        int right = getMeasuredWidth() - getPaddingEnd();
        int bottom = getMeasuredHeight() - getPaddingBottom();

        //渐变效果，设置渐变颜色
        LinearGradient linearGradient = new LinearGradient(0, 0,getMeasuredWidth(), getMeasuredHeight(),
                gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
        // The gradient runs diagonally from the top-left to the bottom-right of the full measured
        // size, ignoring padding, and CLAMP extends the end colors beyond that line.
        strokePaint.setShader(linearGradient);

        float left_f = left + halfStrokeWidth;
        float top_f = top + halfStrokeWidth;
        float right_f = right - halfStrokeWidth;
        float bottom_f = bottom - halfStrokeWidth;
        borderPath.reset();
        borderPath.moveTo(left_f, top_f);
        borderPath.lineTo(right_f, top_f);
        borderPath.lineTo(right_f, bottom_f);
        borderPath.lineTo(left_f, bottom_f);
        borderPath.close();

        borderRect.left = left_f;
        borderRect.top = top_f;
        borderRect.right = right_f;
        borderRect.bottom = bottom_f;
    }

    /**
     * Resource values are loaded first as defaults, then overridden by any styled attributes. The
     * typed array is recycled in finally even if a lookup throws. The paints are built last
     * because they depend on the final stroke width and radius.
     */
    private synchronized void initAttributes(Context context, AttributeSet attrs) {

        gradientStartColor = getResources().getColor(2131100312);
        gradientEndColor = getResources().getColor(2131100311);

        strokeWidth = getResources().getDimensionPixelSize(R.dimen.common_stroke_width);
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.common_stroke_radius);

        if (attrs != null) {

            TypedArray ta = context.obtainStyledAttributes(attrs, com.talriza.chat.R.styleable.CanvasColorView);
            try {
                gradientStartColor = ta.getColor(1,
                        ContextCompat.getColor(context, 2131100312));
                gradientEndColor = ta.getColor(0,
                        ContextCompat.getColor(context, 2131100311));
                fillColor = ta.getColor(4,
                        ContextCompat.getColor(context, R.color.white));
                strokeWidth = ta.getDimensionPixelSize(2, strokeWidth);
                cornerRadius = ta.getDimensionPixelSize(3, cornerRadius);
            } finally {
                ta.recycle();
            }
        }

        // Rounded rather than truncated, so an odd stroke such as 3px gives an inset of 2.
        halfStrokeWidth = Math.round(strokeWidth / 2f);

        CornerPathEffect cornerPathEffect = new CornerPathEffect(cornerRadius);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setPathEffect(cornerPathEffect);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (!drawBorder) {
            updateFillRect();
            canvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, fillPaint);
        } else {
            updateBorderPath();
            // The fill is drawn before the stroke so the gradient border lies on top of the fill's
            // edge.
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, fillPaint);
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, strokePaint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
        postInvalidate();
    }

    /**
     * Changes the paint directly rather than the fillColor field; postInvalidate lets this be
     * called from a non-UI thread.
     */
    public void setFillColor(int color) {
        fillPaint.setColor(color);
        postInvalidate();
    }

    public CanvasColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CanvasColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

    }


}
