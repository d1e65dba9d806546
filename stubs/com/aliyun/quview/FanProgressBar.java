// Stand-in for the Aliyun short-video SDK's quview widgets (proprietary, not served): a round progress indicator: a ring of the given radius and stroke whose
// filled sector ("fan") grows with progress 0..100; offset shifts the drawing inside the view.
package com.aliyun.quview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FanProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int outRadius = 40;
    private int offsetX;
    private int offsetY;
    private int progress;

    public FanProgressBar(Context context) {
        this(context, null);
    }

    public FanProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(4f);
        fanPaint.setStyle(Paint.Style.FILL);
        fanPaint.setColor(0xCCFFFFFF);
    }

    public void setOutRadius(int radius) {
        this.outRadius = radius;
        invalidate();
    }

    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
        invalidate();
    }

    public void setOutStrokeWidth(int width) {
        ringPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = offsetX + outRadius;
        float cy = offsetY + outRadius;
        canvas.drawCircle(cx, cy, outRadius, ringPaint);
        float inner = outRadius - ringPaint.getStrokeWidth();
        oval.set(cx - inner, cy - inner, cx + inner, cy + inner);
        canvas.drawArc(oval, -90f, 360f * progress / 100f, true, fanPaint);
    }
}
