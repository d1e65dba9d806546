/*
 * Draws its drawable as a circular avatar in place of the image view's normal drawing. onDraw
 * turns the drawable into a bitmap and scales it with a shader matrix so it covers the circle's
 * bounding square, then strokes an optional ring on top. Both setters invalidate only when the
 * value changes, and the next draw reads both fields, so they may be called in any order. A
 * drawable that is not a BitmapDrawable is drawn into a new bitmap on every draw.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A round avatar: the drawable is drawn center-cropped inside the largest circle that fits, with an
 * optional border ring (setBorderColor / setBorderWidth, width in pixels).
 */
public class CircleImageView extends AppCompatImageView {
    /**
     * The paints and the matrix are reused across draws; only the shader is rebuilt each time.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private int borderColor = Color.BLACK;
    private int borderWidth = 0;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBorderColor(int color) {
        if (borderColor != color) {
            borderColor = color;
            invalidate();
        }
    }

    public void setBorderWidth(int width) {
        if (borderWidth != width) {
            borderWidth = width;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = toBitmap(getDrawable());
        // The padded content box gives the circle: a 100×60 view with no padding gives cx 50, cy
        // 30 and radius 30.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = Math.min(width, height) / 2f;
        // When there is no space (before layout, or padding larger than the view), nothing is
        // drawn.
        if (radius <= 0) {
            return;
        }
        if (bitmap != null) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Center-crop the bitmap onto the circle's bounding square.
            float diameter = radius * 2f;
            // The larger ratio makes the bitmap cover the square and crops the other axis: a
            // 200×100 bitmap on a 60 px diameter gets scale 0.6 and becomes 120×60, then is
            // shifted so its centre sits on (cx, cy).
            float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            // The image circle shrinks by the full border width, so the ring drawn next covers its
            // edge.
            canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
        }
        if (borderWidth > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so radius minus half the width keeps the ring's
            // outer edge on the circle: radius 30 and width 4 draw at 28, spanning 26 to 30.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    /**
     * Returns the drawable's own bitmap when it has one; otherwise draws the drawable once into a
     * new ARGB bitmap.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size (for example a colour drawable, which reports -1)
        // still gets a 1×1 bitmap, so createBitmap does not throw.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
