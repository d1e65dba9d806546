/*
 * Keeps one image matrix that maps the drawable into the view. fitImage builds the starting
 * centre-cover matrix once for each new image, view size or crop size. Pinches and drags then
 * post-multiply the matrix, and keepCovered corrects it after each gesture step so the crop area
 * stays filled. cropArea is the geometry shared by all three and by clip, which renders the view
 * itself into a bitmap and cuts out the area.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image under a ClipView while cropping: it can be dragged and pinch-zoomed, never smaller than
 * the crop area, and clip(rect) returns what lies inside the area at the crop size.
 */
public class ClipImageView extends AppCompatImageView {
    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private int cropWidth;
    private int cropHeight;
    private float lastX;
    private float lastY;
    /**
     * Set once the starting fit is applied, so later fitImage calls do not undo the user's pan and
     * zoom. It is cleared whenever the image, the view size or the crop size changes.
     */
    private boolean fitted;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without MATRIX scale type, setImageMatrix has no effect on how the image is drawn.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the fingers' focus point keeps the spot under the fingers still.
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepCovered();
                return true;
            }
        });
    }

    /** The output size of the crop; the area it gives on screen is centred in this view. */
    public void setCropWH(int width, int height) {
        cropWidth = width;
        cropHeight = height;
        fitted = false;
        // Before layout fitImage returns early, and onSizeChanged applies the fit later.
        fitImage();
        requestLayout();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitted = false;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitted = false;
        fitImage();
    }

    private RectF cropArea() {
        // A crop size of 0 means the whole view. The area keeps the crop's aspect and only ever
        // shrinks to fit: a 1080×1080 crop in a 720×1280 view gets scale 0.667, giving a 720×720
        // square with top 280.
        float w = cropWidth > 0 ? cropWidth : getWidth();
        float h = cropHeight > 0 ? cropHeight : getHeight();
        float scale = Math.min(1f, Math.min(getWidth() / w, getHeight() / h));
        w *= scale;
        h *= scale;
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    /** Centres the image, scaled so that it covers the crop area. */
    private void fitImage() {
        Drawable d = getDrawable();
        // Skips when the fit is already applied, when there is no image, before layout, or when
        // the drawable has no positive intrinsic size, which the scale below divides by.
        if (fitted || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF area = cropArea();
        // Uses the same cover rule as a centre crop: a 2000×1000 image on a 720×720 area scales by
        // 0.72, giving 1440×720 centred in the view.
        float scale = Math.max(area.width() / d.getIntrinsicWidth(), area.height() / d.getIntrinsicHeight());
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f,
                (getHeight() - d.getIntrinsicHeight() * scale) / 2f);
        setImageMatrix(imageMatrix);
        fitted = true;
    }

    /** Moves and scales the image back so that the crop area shows no empty space. */
    private void keepCovered() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF area = cropArea();
        RectF bounds = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // mapRect turns the image's own bounds into its current rectangle on screen.
        imageMatrix.mapRect(bounds);
        if (bounds.width() < area.width() || bounds.height() < area.height()) {
            // If the image is too small in either direction, it is scaled up about the area's
            // centre just enough to cover it, and the bounds are remapped for the shift below.
            float scale = Math.max(area.width() / bounds.width(), area.height() / bounds.height());
            imageMatrix.postScale(scale, scale, area.centerX(), area.centerY());
            bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            imageMatrix.mapRect(bounds);
        }
        float dx = 0;
        float dy = 0;
        // Each edge that has moved inside the area is pulled back to the area's edge; because the
        // image is now at least as large as the area, at most one side per axis can be inside.
        if (bounds.left > area.left) dx = area.left - bounds.left;
        if (bounds.right < area.right) dx = area.right - bounds.right;
        if (bounds.top > area.top) dy = area.top - bounds.top;
        if (bounds.bottom < area.bottom) dy = area.bottom - bounds.bottom;
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so isInProgress below is up to date.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only with a single finger and no pinch running, so a pinch does
                // not also drag the image.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCovered();
                }
                // The last position is updated even when no pan happened, so the next move does
                // not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // When one of two fingers lifts, tracking continues from the finger that stays, so
                // the next move does not jump to the other finger's position.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            }
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture stream coming to this view.
        return true;
    }

    /**
     * What lies inside rect (view pixels; null for the centred crop area), scaled to the crop size
     * when one is set.
     */
    public Bitmap clip(Rect rect) {
        Rect area = rect;
        if (area == null) {
            RectF f = cropArea();
            area = new Rect(Math.round(f.left), Math.round(f.top), Math.round(f.right), Math.round(f.bottom));
        }
        // The bitmap is at least 1×1, so createBitmap does not throw on an empty rect.
        int width = Math.max(1, area.width());
        int height = Math.max(1, area.height());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting the canvas makes the rect's top-left the bitmap's origin; draw renders the
        // whole view, but only the part inside the rect lands in the bitmap.
        canvas.translate(-area.left, -area.top);
        draw(canvas);
        // A 720×720 area with a 1080×1080 crop is scaled up to 1080×1080; nothing is scaled when
        // the sizes match or no crop size is set.
        if (cropWidth > 0 && cropHeight > 0 && (cropWidth != width || cropHeight != height)) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, cropWidth, cropHeight, true);
            // The source is recycled only when a separate bitmap was returned, since the returned
            // bitmap goes to the caller.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        }
        return bitmap;
    }
}
