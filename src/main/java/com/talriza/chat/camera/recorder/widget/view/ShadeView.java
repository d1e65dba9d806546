/*
 * Fills its whole area with a three-stop linear gradient running diagonally from the top-left to
 * the bottom-right corner. The colors come from the start_color, mid_color and end_color
 * attributes, with the field values as fallbacks. The gradient's end points depend on the size, so
 * onSizeChanged rebuilds the shader and onDraw only paints the rectangle with it.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.talriza.chat.R;

/**
 * 渐变背景
 */
public class ShadeView extends View {
    private Paint paint;
    /**
     * Defaults used when the attribute is not set; the middle stop sits halfway along the
     * gradient.
     */
    private int startColor = Color.parseColor("#00382349");//开始颜色
    private int midColor = Color.parseColor("#33382349");//中间颜色
    private int endColor = Color.parseColor("#FF382349");//结束颜色

    public ShadeView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ShadeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ShadeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Recycled in finally so the array is returned even if reading a color throws.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ShadeView, 0, 0);
            try {
                startColor = typedArray.getColor(R.styleable.ShadeView_start_color, startColor);
                midColor = typedArray.getColor(R.styleable.ShadeView_mid_color, midColor);
                endColor = typedArray.getColor(R.styleable.ShadeView_end_color, endColor);
            } finally {
                typedArray.recycle();
            }
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The color comes entirely from the shader set in onSizeChanged.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skipped while the width is zero, so the previous shader, if any, stays in place.
        if (w > 0) { // 如果宽高变化。重置shader.
            // Stops at 0, 0.5 and 1; CLAMP repeats the edge colors outside the line, which only
            // matters beyond the corners.
            LinearGradient gradient = new LinearGradient(0, 0, getWidth(), getHeight(),
                    new int[]{startColor, midColor, endColor},
                    new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }

    }
}
