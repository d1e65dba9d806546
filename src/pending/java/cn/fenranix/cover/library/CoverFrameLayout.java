/*
 * Rounds any of this frame layout's four corners by drawing normally and then erasing the pixels
 * outside each corner arc with a CLEAR paint. init reads the radii and prepares that paint, and
 * draw builds the four cut-outs from reused Path and RectF fields. Opaque color backgrounds are
 * given alpha 254 before being set.
 */
package cn.fenranix.cover.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import p1.Styleable;

public class CoverFrameLayout extends FrameLayout {

    private int cornerRadiusLeftTop;
    private int cornerRadiusRightTop;
    private int cornerRadiusLeftBottom;
    private int cornerRadiusRightBottom;

    private Paint clearPaint;

    /**
     * With no AttributeSet only the defaults are read, so all radii stay 0 and draw clears
     * nothing.
     */
    public CoverFrameLayout(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context,
                      AttributeSet attrs) {
        // The hardware layer gives the view its own buffer, so the CLEAR paint makes pixels there
        // transparent and the content behind shows through when the layer is composited.
        setLayerType(LAYER_TYPE_HARDWARE, null);


        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CoverFrameLayout);
        // cover_radius seeds all four corners and each per-corner attribute overrides only its
        // own; e.g. radius 8px with leftTopRadius 16px gives 16, 8, 8, 8.
        cornerRadiusRightBottom = cornerRadiusRightTop = cornerRadiusLeftBottom = cornerRadiusLeftTop = a.getDimensionPixelSize(Styleable.CoverFrameLayout_cover_radius, 0);
        cornerRadiusLeftTop = a.getDimensionPixelSize(Styleable.CoverFrameLayout_cover_leftTopRadius, cornerRadiusLeftTop);
        cornerRadiusRightTop = a.getDimensionPixelSize(Styleable.CoverFrameLayout_cover_rightTopRadius, cornerRadiusRightTop);
        cornerRadiusLeftBottom = a.getDimensionPixelSize(Styleable.CoverFrameLayout_cover_leftBottomRadius, cornerRadiusLeftBottom);
        cornerRadiusRightBottom = a.getDimensionPixelSize(Styleable.CoverFrameLayout_cover_rightBottomRadius, cornerRadiusRightBottom);
        a.recycle();
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Without this a layout with no background may skip draw(), so the corners would never be
        // cleared.
        setWillNotDraw(false);
    }

    private RectF arcRect = new RectF();
    private Rect bounds = new Rect();

    @Override
    public void draw(Canvas canvas) {
        final boolean needDrawCorner;

        needDrawCorner = cornerRadiusLeftTop != 0
                || cornerRadiusLeftBottom != 0
                || cornerRadiusRightTop != 0
                || cornerRadiusRightBottom != 0;
        // Background, children and foreground are drawn first so the clearing erases on top of all
        // of them.
        super.draw(canvas);


        if (needDrawCorner) {
            int saveCount = canvas.save();
            int w = getWidth();
            int h = getHeight();
            // Ends as the larger of w/2 and h/2.
            float maxCornerRadius = w / 2f;
            if (!(maxCornerRadius > h / 2f)) {
                maxCornerRadius = h / 2f;
            }


            // A radius is kept only if twice it is below the width, and only the width enters the
            // test; otherwise it becomes a quarter of the larger side. E.g. w=100, h=40, radius
            // 60: 100 > 120 fails, max is 50, so 25 is used.
            float realCornerRadiusLeftTop = w > cornerRadiusLeftTop * 2
                    ? cornerRadiusLeftTop
                    : maxCornerRadius / 2f;
            float realCornerRadiusRightTop = w > cornerRadiusRightTop * 2
                    ? cornerRadiusRightTop
                    : maxCornerRadius / 2f;
            float realCornerRadiusLeftBottom = w > cornerRadiusLeftBottom * 2
                    ? cornerRadiusLeftBottom
                    : maxCornerRadius / 2f;
            float realCornerRadiusRightBottom = w > cornerRadiusRightBottom * 2
                    ? cornerRadiusRightBottom
                    : maxCornerRadius / 2f;


            // Each corner: clear the area between the view's corner and the arc.
            pathTopLeft.reset();
            // With forceMoveTo false the arc joins the current point, so the path runs around the
            // arc from (0,r) to (r,0), then to the corner (0,0) and back, enclosing the area
            // outside the arc.
            pathTopLeft.moveTo(0, realCornerRadiusLeftTop);
            arcRect.set(0, 0, realCornerRadiusLeftTop * 2, realCornerRadiusLeftTop * 2);
            pathTopLeft.arcTo(arcRect, 180, 90, false);
            pathTopLeft.lineTo(0, 0);
            pathTopLeft.lineTo(0, realCornerRadiusLeftTop);
            canvas.drawPath(pathTopLeft, clearPaint);


            pathTopRight.reset();
            // Mirrored: the arc sweeps 270° to 360° from (w-r,0) to (w,r), then closes through
            // (w,0).
            pathTopRight.moveTo(getWidth() - realCornerRadiusRightTop, 0);
            arcRect.set(
                    getWidth() - realCornerRadiusRightTop * 2,
                    0,
                    getWidth(),
                    realCornerRadiusRightTop * 2);
            pathTopRight.arcTo(arcRect, 270, 90, false);
            pathTopRight.lineTo(getWidth(), 0);
            pathTopRight.lineTo(getWidth() - realCornerRadiusRightTop, 0);
            canvas.drawPath(pathTopRight, clearPaint);


            pathBottomRight.reset();
            // The arc runs from 0° at (w,h-r) to 90° at (w-r,h), and the path closes through
            // (w,h).
            pathBottomRight.moveTo(getWidth(), getHeight() - realCornerRadiusRightBottom);
            arcRect.set(
                    getWidth() - realCornerRadiusRightBottom * 2,
                    getHeight() - realCornerRadiusRightBottom * 2,
                    getWidth(),
                    getHeight());
            pathBottomRight.arcTo(arcRect, 0, 90, false);
            pathBottomRight.lineTo(getWidth(), getHeight());
            pathBottomRight.lineTo(getWidth(), getHeight() - realCornerRadiusRightBottom);
            canvas.drawPath(pathBottomRight, clearPaint);


            pathBottomLeft.reset();
            // The arc runs from 90° at (r,h) to 180° at (0,h-r), and the path closes through
            // (0,h).
            pathBottomLeft.moveTo(realCornerRadiusLeftBottom, getHeight());
            arcRect.set(
                    0,
                    getHeight() - realCornerRadiusLeftBottom * 2,
                    realCornerRadiusLeftBottom * 2,
                    getHeight());
            pathBottomLeft.arcTo(arcRect, 90, 90, false);
            pathBottomLeft.lineTo(0, getHeight());
            pathBottomLeft.lineTo(realCornerRadiusLeftBottom, getHeight());
            canvas.drawPath(pathBottomLeft, clearPaint);


            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Each draw resets and refills these, so no Path is allocated per frame.
     */
    Path pathTopLeft = new Path();
    Path pathTopRight = new Path();
    Path pathBottomLeft = new Path();
    Path pathBottomRight = new Path();


    @Override
    public void setBackground(Drawable background) {
        // An opaque ColorDrawable has its alpha lowered to 254 on the caller's own object, then is
        // replaced by a new ColorDrawable built from its color after that change. Any other
        // drawable passes through unchanged.
        if (background instanceof ColorDrawable) {
            ColorDrawable cd = (ColorDrawable) background;
            if (cd.getAlpha() == 255) {
                cd.setAlpha(254);
                background = new ColorDrawable(cd.getColor());
            }
        }
        super.setBackground(background);
    }


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * View.setBackground delegates here, so direct calls to this method skip the alpha adjustment
     * above.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    public CoverFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CoverFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CoverFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
}
