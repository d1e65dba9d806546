package com.talriza.chat.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame over a ClipImageView while cropping: the crop area is left clear, the rest is dimmed,
 * and the area gets a white outline (a circle when TYPE_START is 1, else a rectangle, with
 * thirds lines when the divider is on). rect() gives the crop area in view pixels.
 */
public class ClipView extends View {
    /** Space kept on each side of the crop area, in pixels. */
    public static int mHorizontalPadding = 20;
    /** 1 draws a round outline (head images); any other value a rectangle. Shared by all views. */
    public static int TYPE_START = 0;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int startWidth = 544;
    private int startHeight = 960;
    private boolean needDivider = true;
    private boolean sizeNeedChange = true;

    public ClipView(Context context) {
        super(context);
        init();
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        dimPaint.setColor(0x99000000);
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** The output size of the crop (its width and height also give the area's aspect). */
    public void setStartWH(int width, int height) {
        startWidth = Math.max(1, width);
        startHeight = Math.max(1, height);
        invalidate();
    }

    public void setNeedDivider(boolean needDivider) {
        this.needDivider = needDivider;
        invalidate();
    }

    /** True scales the area to fit the view; false keeps it at the start size in pixels. */
    public void setSizeNeedChange(boolean sizeNeedChange) {
        this.sizeNeedChange = sizeNeedChange;
        invalidate();
    }

    public int cropWidth() {
        return startWidth;
    }

    public int cropHeight() {
        return startHeight;
    }

    public Rect rect() {
        int viewW = getWidth();
        int viewH = getHeight();
        float w = startWidth;
        float h = startHeight;
        if (sizeNeedChange || w > viewW || h > viewH) {
            float maxW = Math.max(1, viewW - 2 * mHorizontalPadding);
            float maxH = Math.max(1, viewH - 2 * mHorizontalPadding);
            float scale = Math.min(maxW / w, maxH / h);
            w *= scale;
            h *= scale;
        }
        int left = Math.round((viewW - w) / 2f);
        int top = Math.round((viewH - h) / 2f);
        return new Rect(left, top, left + Math.round(w), top + Math.round(h));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect r = rect();
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (TYPE_START == 1) {
            outside.addOval(new RectF(r), Path.Direction.CW);
        } else {
            outside.addRect(new RectF(r), Path.Direction.CW);
        }
        canvas.drawPath(outside, dimPaint);
        if (TYPE_START == 1) {
            canvas.drawOval(new RectF(r), linePaint);
            return;
        }
        canvas.drawRect(r, linePaint);
        if (needDivider) {
            float thirdW = r.width() / 3f;
            float thirdH = r.height() / 3f;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(r.left + thirdW * i, r.top, r.left + thirdW * i, r.bottom, linePaint);
                canvas.drawLine(r.left, r.top + thirdH * i, r.right, r.top + thirdH * i, linePaint);
            }
        }
    }
}
