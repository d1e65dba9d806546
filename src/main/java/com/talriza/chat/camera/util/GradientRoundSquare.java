/*
 * Draws the outline of a rounded rectangle with a stroke 3 dp wide, inset slightly from the view
 * edges. onLayout installs a horizontal two-color gradient shader on the shared paint whenever the
 * bounds change. From then on the stroke takes its colors from that gradient, not from the solid
 * color set in onDraw.
 */
package com.talriza.chat.camera.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;

public class GradientRoundSquare extends View {
    private Paint paint = new Paint();

    public GradientRoundSquare(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets the measured dimension again right after this call, so the final
        // size comes from View's default measuring.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public GradientRoundSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Before the first layout with changed bounds, no shader is set, so this solid color is
        // what gets drawn.
        paint.setColor(getResources().getColor(R.color.color_f6135c));
        paint.setStrokeWidth(VshowApplication.getInstance().dpToPx(3.0F));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        int padding = VshowApplication.getInstance().dpToPx(4.0F);
        // Integer division: if dpToPx(4) is 12, each edge is inset by 3 px. The corner radius is
        // 12 px.
        RectF rectF = new RectF(padding / 4, padding / 4, width - padding / 4, height - padding / 4);
        canvas.drawRoundRect(rectF, padding, padding, paint);
        // The outline is drawn first, so anything View.onDraw paints appears on top of it.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The gradient runs from x = 0 to the current width and has to be rebuilt when the size
        // changes. CLAMP repeats the end colors past either end.
        if (changed) {
            // 水平渐变
            Shader shader = new LinearGradient(0, 0, getWidth(), 0, getResources().getColor(R.color.color_f6135c), getResources().getColor(R.color.color_f1ff7a43), Shader.TileMode.CLAMP);
            paint.setShader(shader);
        }
    }
}
