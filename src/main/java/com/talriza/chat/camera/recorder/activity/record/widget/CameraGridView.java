/*
 * Overlay view that draws a white guide grid with a one-pixel stroke: columns vertical lines and
 * rows horizontal lines split the view into equal cells, three by three with the defaults.
 */
package com.talriza.chat.camera.recorder.activity.record.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CameraGridView extends View {

    private Paint paint;

    private int columns = 2;
    private int rows = 2;

    public CameraGridView(Context context) {
        this(context, null);
    }

    public CameraGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        ViewGroup.LayoutParams params = getLayoutParams();
        // The cast requires the parent to supply MarginLayoutParams; a plain LayoutParams would
        // throw ClassCastException here.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int widthSize = params.width;
        int heightSize = params.height;
        int topMargin = marginParams.topMargin;
        // MATCH_PARENT, WRAP_CONTENT and zero are replaced by the laid-out size; a fixed size from
        // the params is used as is.
        if (heightSize <= 0) {
            heightSize = getHeight();
        }
        if (widthSize <= 0) {
            widthSize = getWidth();
        }

        // The paint is created on the first draw and reused on later ones.
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        // Dividing by columns + 1 puts lines only between cells, never on the edges: width 900
        // gives itemWidth 300 and lines at x = 300 and 600. Integer division leaves any remainder
        // in the last cell.
        int itemWidth = widthSize / (columns + 1);
        int itemHeight = heightSize / (rows + 1);
        for (int i = 1; i <= columns; i++) {
            canvas.drawLine(i * itemWidth, 0, i * itemWidth, heightSize, paint);
        }
        for (int i = 1; i <= rows; i++) {
            canvas.drawLine(0, i * itemHeight, widthSize, i * itemHeight, paint);
        }
    }
}
