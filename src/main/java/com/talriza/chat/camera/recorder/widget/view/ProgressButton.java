/*
 * A button that can show progress behind its label. When canProgress(true) is set, onDraw paints a
 * rounded outline and a translucent rounded fill. It then erases the strip from progress × width
 * to the right edge with DST_OUT, so the track stays visible only up to the progress point.
 * super.onDraw draws the label afterwards, so the text is never erased. progress is a fraction of
 * the width (0–1), kept in a field so it can be applied once the size is known.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ProgressButton extends AppCompatButton {
    private Paint paint;
    private PorterDuffXfermode  xfermode;
    private int viewWidth;
    private int viewHeight;
    private RectF bounds;
    private RectF progressRect;
    private float progress;

    private boolean progressEnabled;

    public ProgressButton(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        //硬件方式
        setLayerType(LAYER_TYPE_HARDWARE,null);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#2f9ceb"));
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(progressEnabled) {
            canvas.save();
            RectF rect = bounds;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#66ffffff"));
            // The corner radius is half the height, which gives pill-shaped ends.
            canvas.drawRoundRect(rect, viewHeight / 2f, viewHeight / 2f, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#22ffffff"));
            canvas.drawRoundRect(rect, viewHeight / 2f, viewHeight / 2f, paint);

            // DST_OUT removes pixels already drawn wherever this rect is painted, so only the part
            // left of progressRect.left keeps the outline and fill.
            paint.setXfermode(xfermode);
            paint.setColor(0xffff0000);
            canvas.drawRect(progressRect, paint);
            // The mode is reset so that later draws with the shared paint blend normally.
            paint.setXfermode(null);


            canvas.restore();

        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds are only built for a non-zero width. progressRect is derived from any progress
        // stored earlier: with w = 200 and progress 0.25, its left edge is 50.
        if(w > 0) {
            viewWidth = w;
            viewHeight = h;
            bounds = new RectF(0, 0, w, h);
            progressRect = new RectF(progress * w, 0, w, h);
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        if (progressRect != null) {
            // The left edge is updated in place. Before the first sizing, only the field is
            // stored.
            progressRect.left = progress * viewWidth;
        }
        invalidate();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * This only sets the flag and does not invalidate, so the change appears at the next redraw.
     */
    public void canProgress(boolean enabled) {
        progressEnabled = enabled;

    }
}
