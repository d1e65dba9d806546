/*
 * Clips the normal image drawing to a shape rebuilt in each onDraw. When cornerRadius is negative
 * the shape is a circle on the shorter side; otherwise it is a rounded rectangle over the whole
 * view. setCornerRadius stores the radius and redraws.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view clipped to a round shape (music covers); setCornerRadius gives rounded corners instead of a circle.
 */
public class ShapeImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    /** Negative: a circle that fits the view. */
    private float cornerRadius = -1f;

    public ShapeImageView(Context context) {
        super(context);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Before layout there is no shape to clip to, so the image is drawn unclipped.
        if (w <= 0 || h <= 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        if (cornerRadius < 0) {
            // The circle is centred in the view: a 120×80 view gives radius 40 at (60, 40).
            clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            // A radius of 0 gives plain square corners.
            clipPath.addRoundRect(0, 0, w, h, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // Saving and restoring the canvas keeps the clip from affecting later drawing on the same
        // canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
