/*
 * Draws a rounded-rectangle outline whose color comes from a horizontal two-color gradient.
 * onLayout installs the gradient shader whenever the bounds change. onDraw sets the stroke
 * properties and draws the outline inset from the view edges.
 */
package com.talriza.chat.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.net.R;

/**
 * 带渐变色圆角矩形
 */
public class GradientRoundSquare extends View {

    private Paint paint = new Paint();

    public GradientRoundSquare(Context context) {
        super(context);
    }

    public GradientRoundSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Rebuilt only when the bounds change, so the gradient spans the current width from x=0 to
        // getWidth().
        if (changed) {
            LinearGradient localLinearGradient = new LinearGradient(0.0F, 0.0F, getWidth(), 0.0F,
                    getResources().getColor(R.color.color_38A6E1),
                    getResources().getColor(R.color.color_AD6CEB),
                    Shader.TileMode.CLAMP);
            paint.setShader(localLinearGradient);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        float width = getWidth();
        float height = getHeight();

        // The solid color is used only while no shader is set; once onLayout has installed the
        // gradient, the shader supplies the stroke colors.
        paint.setColor(getResources().getColor(R.color.color_f6135c));
        paint.setStrokeWidth(VshowApplication.getInstance().dpToPx(3.0F));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        int cornerLength = VshowApplication.getInstance().dpToPx(4.0F);

        // Integer division happens before the cast: at density 3, 4dp is 12px and the inset is
        // 3px; a 6px corner length gives an inset of 1.
        float offset = (float) (cornerLength/4);
        RectF rectf = new RectF(offset, offset, width - offset, height - offset);

        //绘制圆角矩形
        canvas.drawRoundRect(rectf,cornerLength,cornerLength, paint);
        super.onDraw(canvas);
    }
}
