package com.talriza.chat.camera.recorder.activity.record.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.talriza.chat.ui.customview.ShapeImageView;

/**
 * Image view that redraws a bitmap drawable over its shape-drawn content, scaled to fill the view.
 */
public class RotationImageView extends ShapeImageView {

    public RotationImageView(Context context) {
        super(context);
    }

    public RotationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The parent draws first; the bitmap is then painted on top of it.
        super.onDraw(canvas);
        // scale the bitmap to fill the canvas, centered, inset by 2px on each side
        Drawable dw = getDrawable();
        // Non-bitmap drawables get only the parent's drawing.
        if (dw instanceof BitmapDrawable) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);

            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // A bitmap wider in aspect than the canvas is scaled to the canvas height and centered
            // horizontally. For a 200x100 bitmap on a 100x100 canvas, the scale is 1 and the x
            // offset is -50. Bitmaps with the canvas's exact aspect take the other branch.
            if ((long) bitmap.getWidth() * canvas.getHeight() > (long) bitmap.getHeight() * canvas.getWidth()) {
                float scale = canvas.getHeight() / (float) bitmap.getHeight();
                matrix.setScale(scale, scale);
                matrix.postTranslate((canvas.getWidth() - scale * bitmap.getWidth()) * 0.5f, 0);
            } else {
                float scale = canvas.getWidth() / (float) bitmap.getWidth();
                matrix.setScale(scale, scale);
                matrix.postTranslate(0, (canvas.getHeight() - scale * bitmap.getHeight()) * 0.5f);
            }
            bitmapShader.setLocalMatrix(matrix);
            paint.setShader(bitmapShader);
            // The shader moves with the canvas translation, so the image shifts 2 px too. The rect
            // is canvas size minus 4 on each axis.
            canvas.translate(2, 2);
            canvas.drawRect(0, 0, canvas.getWidth() - 4, canvas.getHeight() - 4, paint);
        }
    }
}
