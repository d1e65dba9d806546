/*
 * Strokes a rectangular outline with a diagonal two-color gradient and corners rounded by a path
 * effect. initAttributes reads colors, stroke width and corner radius from resources, lets styled
 * attributes override them, and builds one stroke paint. onDraw creates the gradient on its first
 * pass and rebuilds the outline path from the measured size and padding every time.
 */
package com.talriza.chat.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.talriza.chat.net.R;

public class GradientBorder extends View {

    private int halfStrokeWidth;
    private int gradientStartColor;
    private int gradientEndColor;

    private Paint paint;
    Path path = new Path();

    /**
     * Created lazily on the first draw and then kept, so later size changes do not resize the
     * gradient.
     */
    LinearGradient linearGradient;
    public GradientBorder(Context context) {
        super(context);
        initAttributes(context, null);
    }

    private synchronized void initAttributes(Context context, AttributeSet attrs) {
        // Both defaults use the same color, so the border is solid unless an attribute overrides
        // one end.
        gradientStartColor = getResources().getColor(R.color.cl01);
        gradientEndColor = getResources().getColor(R.color.cl01);

        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.common_stroke_width);
        int borderRadius = getResources().getDimensionPixelSize(R.dimen.tab_border_width);

        if (attrs != null) {

            // Attribute indices are 3 for the start color, 2 for the end color, 0 for stroke width
            // and 1 for corner radius; recycle in finally runs even when a lookup throws.
            TypedArray ta = context.obtainStyledAttributes(attrs, com.talriza.chat.R.styleable.GradientBorder);
            try {
                gradientStartColor = ta.getColor(3, gradientStartColor);
                gradientEndColor = ta.getColor(2, gradientEndColor);
                strokeWidth = ta.getDimensionPixelSize(0, strokeWidth);
                borderRadius = ta.getDimensionPixelSize(1, borderRadius);
            } finally {
                ta.recycle();
            }
        }

        halfStrokeWidth = Math.round(strokeWidth / 2f);

        // The corner effect rounds each joint of the square path when it is stroked, which gives
        // rounded corners without drawing arcs.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(borderRadius);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setPathEffect(cornerPathEffect);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (linearGradient == null) {
            linearGradient = new LinearGradient(0, 0,getMeasuredWidth(), getMeasuredHeight(),
                    gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
        }
        paint.setShader(linearGradient);

        // Inset by half the stroke because the stroke is centered on the path: a 200x100 view with
        // no padding and a 4px stroke gives corners (2,2), (2,98), (198,98) and (198,2).
        int left = getPaddingStart() + halfStrokeWidth;
        int top = getPaddingTop() + halfStrokeWidth;
        int right = getMeasuredWidth() - getPaddingEnd() - halfStrokeWidth;
        int bottom = getMeasuredHeight() - getPaddingBottom() - halfStrokeWidth;

        path.reset();
        path.moveTo(left, top);
        path.lineTo(left, bottom);
        path.lineTo(right, bottom);
        path.lineTo(right, top);
        path.close();

        canvas.drawPath(path, paint);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public GradientBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public GradientBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

    }


}
