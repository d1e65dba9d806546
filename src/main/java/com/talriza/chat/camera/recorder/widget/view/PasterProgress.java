/*
 * Draws a circular progress indicator: a filled oval over the whole view, with a stroked arc
 * inside the padding that sweeps clockwise from the right-hand (0°) point. onSizeChanged builds
 * both bounds, setProgress turns a percentage into a sweep fraction and invalidates, and onDraw
 * reads those values. A single Paint is shared by both shapes and is reconfigured before each one.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.util2.AndroidUtils;
import com.talriza.chat.net.R;

public class PasterProgress extends View {
    private Paint paint;
    private int viewWidth, viewHeight;
    private RectF ovalBounds, arcBounds;
    private float progress;

    public PasterProgress(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.cl38));
        // The one-dp stroke width is converted to whole pixels for the current screen density.
        paint.setStrokeWidth(AndroidUtils.dpToPxInt(context, 1));
        paint.setStyle(Paint.Style.STROKE);
        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is shared, so style and color are set again for every shape on every draw.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.cl31_20_p));
        canvas.drawOval(ovalBounds, paint);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.cl38));
        paint.setStyle(Paint.Style.STROKE);
        // The sweep is 360 × progress degrees. Since progress is at least 0.2 once set, the arc
        // starts at 72°.
        canvas.drawArc(arcBounds, 0, 360 * progress, false, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
        // The arc is inset by the padding, while the oval below fills the full view.
        arcBounds.left = getPaddingStart();
        arcBounds.right = viewWidth - getPaddingEnd();
        arcBounds.top = getPaddingTop();
        arcBounds.bottom = viewHeight - getPaddingBottom();
        ovalBounds = new RectF(0, 0, viewWidth, viewHeight);

    }

    public void setProgress(float progress) {
        // A 0–100 percentage maps onto 0.2–1.0. For example, 0 gives 0.2 (72°), 50 gives 0.6
        // (216°) and 100 gives 1.0 (a full circle).
        this.progress = progress / 100f * 0.8f + 0.2f;
        invalidate();
    }

    public PasterProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public PasterProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }
}
