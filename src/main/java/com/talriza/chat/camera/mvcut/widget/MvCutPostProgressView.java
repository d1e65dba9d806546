/*
 * Draws a progress outline along the edges of the view. A percentage held in progress becomes a
 * length along the perimeter, which is spent edge by edge: top first, then right, bottom and left.
 * Stroke width, colors, starting progress and corner radius come from the SquareProgressBar
 * styleable when the view is inflated with attributes. The setters change the shared Paint or the
 * progress and call invalidate, so onDraw runs again with the new values.
 */
package com.talriza.chat.camera.mvcut.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.talriza.chat.R;

public class MvCutPostProgressView extends View {
    /**
     * Created in initAttributes by every constructor, so the setters can use it without a null
     * check.
     */
    private Paint paint;
    private double progress;
    private float strokeWidth = 4.0f;
    private int defaultColor = -1;
    private int color = 0;
    private float roundedCorners = 0;

    /**
     * Reused across draws; onDraw resets it before rebuilding, so segments from earlier frames
     * never pile up.
     */
    Path path = new Path();

    public MvCutPostProgressView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public MvCutPostProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }


    public MvCutPostProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if(attrs != null) {
            // Attributes are read by index into the styleable array, so the indices 0 to 4 must
            // match the declared order of SquareProgressBar.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SquareProgressBar);
            strokeWidth = ta.getDimension(4, strokeWidth);
            defaultColor = ta.getColor(2, defaultColor);
            // Falls back to defaultColor, which may itself have just been read from index 2.
            color = ta.getColor(1, defaultColor);
            progress = ta.getFloat(0, 0.0f);
            roundedCorners = ta.getDimension(3, 0f);
        }

        paint = new Paint();
        // Without attrs the color field stays 0, so defaultColor is used instead.
        paint.setColor(attrs != null ? color : defaultColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new CornerPathEffect(roundedCorners));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Inset by half the stroke so the centered stroke stays inside the view bounds.
        float startX = strokeWidth / 2;
        float startY = strokeWidth / 2;
        path.reset();
        // Progress is mapped onto the perimeter: top, right, bottom, then left edge
        float progressF = (float) (((getWidth() + getHeight()) * 2) / 100f * progress);
        float topPathLength = 0;
        float rightPathLength = 0;
        float bottomPathLength = 0;
        float leftPathLength = 0;
        // Each edge takes up to its full length and passes the rest on. For a 100 by 50 view at
        // progress 50, progressF is 300 / 100 * 50 = 150, the top takes 100, the right takes the
        // remaining 50, and the bottom and left get 0.
        if (progressF >= viewWidth) {
            topPathLength = viewWidth;
        } else {
            topPathLength = progressF;
        }
        progressF -= topPathLength;
        if (progressF >= viewHeight) {
            rightPathLength = viewHeight;
        } else {
            rightPathLength = progressF;
        }
        progressF -= rightPathLength;
        if (progressF >= viewWidth) {
            bottomPathLength = viewWidth;
        } else {
            bottomPathLength = progressF;
        }
        progressF -= bottomPathLength;
        if (progressF >= viewHeight) {
            leftPathLength = viewHeight;
        } else {
            leftPathLength = progressF;
        }
        // A segment is added only when its edge got a positive length, so progress 0 leaves an
        // empty path.
        if (topPathLength > 0) {
            // After reset the current point is the origin, so this relative move lands on the
            // inset corner.
            path.rMoveTo(startX, startY);
            path.lineTo(topPathLength - startX, startY);
        }
        if (rightPathLength > 0) {
            path.lineTo(topPathLength - startX, rightPathLength - startY);
        }
        if (bottomPathLength > 0) {
            path.lineTo(viewWidth - bottomPathLength + startX, rightPathLength - startY);
        }
        if (leftPathLength > 0) {
            path.lineTo(startX, viewHeight - leftPathLength - startY);
        }
        canvas.drawPath(path, paint);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setProgress(double progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Also shifts the inset used by onDraw, since startX and startY are derived from strokeWidth.
     */
    public void setProgressWidth(int width) {
        strokeWidth = width;
        paint.setStrokeWidth(strokeWidth);
        //重绘
        invalidate();
    }

    /**
     * A CornerPathEffect fixes its radius when it is built, so a new one replaces the old one.
     */
    public void setRoundedCorners(float roundedCorners) {
        this.roundedCorners = roundedCorners;
        paint.setPathEffect(new CornerPathEffect(this.roundedCorners));
        invalidate();
    }


    public double getProgress() {
        return progress;
    }
}
