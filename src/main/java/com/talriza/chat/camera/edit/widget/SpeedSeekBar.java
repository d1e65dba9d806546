/*
 * Draws a centered, two-way seek bar: a background track, then a gradient segment running from the
 * horizontal center to the point that matches the current progress, so half of getMax() is the
 * neutral middle. The stock progress drawable is hidden, and a separate icon is drawn at the
 * view's center. The superclass then paints the thumb, after which the thumb's center x and width
 * are reported to an OnDragSpeedListener, mirrored in right-to-left layouts. Colors, track height
 * and icon come from styled attributes read once at construction.
 */
package com.talriza.chat.camera.edit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.talriza.chat.net.R;

import app.util2.AndroidUtils;

public class SpeedSeekBar extends AppCompatSeekBar {

    private Paint progressPaint;
    private Paint textPaint;
    private Paint trackPaint;
    private RectF trackRect;
    private OnDragSpeedListener dragSpeedListener;
    private float speed;
    /**
     * When true, textPaint always uses textColor and the thumb keeps its own color. When false,
     * the thumb is tinted with thumbTintColor and textPaint turns black at the midpoint.
     */
    private boolean useCustomThumb = true;

    private int gradientStartColor;
    private int gradientEndColor;
    private int secondaryColor;
    private int thumbTintColor;
    private int trackBackgroundColor;
    private float trackHeight;
    private int textColor;
    private int iconColor;
    private Drawable thumbDrawable;

    public SpeedSeekBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SpeedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SpeedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }


    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        invalidate();
    }

    public void setOnDragSpeedListener(OnDragSpeedListener l) {
        this.dragSpeedListener = l;
    }

    public void setUseCustomThumb(boolean useCustomThumb) {
        this.useCustomThumb = useCustomThumb;
    }

    private void drawThumbIcon(Canvas canvas) {
        if (thumbDrawable != null) {
            thumbDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

            // The icon is square, using one dimension for both sides, and is centered in the whole
            // view rather than following the thumb.
            int thumbWidth = getResources().getDimensionPixelOffset(2131166084);
            int thumbHeight = thumbWidth;

            int thumbX = (getWidth() - thumbWidth) / 2;
            int thumbY = (getHeight() - thumbHeight) / 2;

            thumbDrawable.setBounds(thumbX, thumbY, thumbX + thumbWidth, thumbY + thumbHeight);
            thumbDrawable.draw(canvas);
        }
    }

    private void drawThumbLabel(Canvas canvas, int progress) {
        canvas.save();
        int offset = getPaddingLeft() - getThumbOffset();


        canvas.translate(offset, getPaddingTop());
        Rect bounds = getThumb().getBounds();

        // Text size is three fifths of the thumb height with integer math, e.g. a 50-pixel thumb
        // gives 50 * 3 / 5 = 30.
        textPaint.setTextSize(bounds.height() * 3 / 5);

        if (useCustomThumb) {
            textPaint.setColor(textColor);
        } else {
            // Integer division picks the midpoint, so an odd max such as 201 gives 100.
            textPaint.setColor(progress == getMax()/2 ? Color.BLACK : textColor);
        }

        if (dragSpeedListener != null) {
            // In right-to-left layouts the reported x is mirrored against the view width: a thumb
            // centered at 100 in a 400-wide view reports 300.
            if (AndroidUtils.isRtlLayout()) {
                dragSpeedListener.onDragSpeed(getWidth() - bounds.centerX(), bounds.width());
            } else {
                dragSpeedListener.onDragSpeed(bounds.centerX(), bounds.width());
            }
        }

        canvas.restore();
    }

    private synchronized void initAttributes(Context context, AttributeSet attrs) {
        // Gradient colors are read on every construction path, even without attrs, unlike the
        // styled values below.
        gradientStartColor = getResources().getColor(2131100312);
        gradientEndColor = getResources().getColor(2131100311);

        // With null attrs (the one-argument constructor) the styled fields keep Java defaults:
        // colors 0, trackHeight 0 and no icon, so the track has zero height.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, com.talriza.chat.R.styleable.SpeedSeekBar);
            try {
                // Indexes 0 to 6 are positions in the SpeedSeekBar styleable array; each falls
                // back to a theme color, white, or a 2dp height when unset.
                trackBackgroundColor = array.getColor(0, ContextCompat.getColor(context, R.color.colorPrimaryDark));
                iconColor = array.getColor(4, ContextCompat.getColor(context, R.color.colorPrimary));
                secondaryColor = array.getColor(2, ContextCompat.getColor(context, R.color.colorPrimaryDark));
                thumbTintColor = array.getColor(6, ContextCompat.getColor(context, R.color.colorPrimaryDark));
                trackHeight = array.getDimension(3, AndroidUtils.dpToPx(context, 2.0F));
                textColor = array.getColor(5, ContextCompat.getColor(context, com.tornetra.common.R.color.white));
                thumbDrawable = array.getDrawable(1);
            } finally {
                array.recycle();
            }
        }

        trackRect = new RectF();
        trackPaint = new Paint();
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // The built-in progress is made fully transparent and tinted with CLEAR, so only the
        // custom center-out segment shows.
        if (getProgressDrawable() != null) {
            getProgressDrawable().setAlpha(0);
        }
        setProgressTintMode(PorterDuff.Mode.CLEAR);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The track starts at the left padding, or at the right padding when the left one is 0.
        int xPosition = getPaddingLeft() != 0 ? getPaddingLeft() : getPaddingRight();
        int progress = getProgress();
        float max = getMax() / 2f;

        float progressTextHalf = getWidth() / 2f;

        // centerEnd maps progress 0..getMax() to -1..1 around the middle. Example: width 400,
        // padding 20, thumb offset 10, getMax() 200 give max 100. Progress 150 then gives
        // centerEnd 0.5 and progressPosition 200 + 0.5 * (200 - 20 - 10) = 285.
        float centerStart = getProgress() / max;
        float centerEnd = centerStart - 1;

        boolean isRTL = AndroidUtils.isRtlLayout();

        float progressPosition = progressTextHalf + centerEnd * (progressTextHalf - xPosition - getThumbOffset());

        if (isRTL) {
            // RTL flips the sign, so the same progress 150 lands at 200 - 85 = 115.
            progressPosition = progressTextHalf + (1 - (getProgress() / max)) * (progressTextHalf - xPosition - getThumbOffset());
        }

        float trackTop = (getHeight() - trackHeight) / 2;
        final float trackBottom = (getHeight() + trackHeight) / 2;

        // The background rect spans from xPosition to the full view width; the same RectF is
        // reused for the progress segment below.
        trackRect.set(xPosition, trackTop, getWidth(), trackBottom);
        trackPaint.setColor(trackBackgroundColor);
        canvas.drawRoundRect(trackRect, 3f, 3f, trackPaint);

        // The progress segment runs from the track center to the current position
        float centerX = progressTextHalf;
        // Each branch orders the rect left to right and builds the gradient so gradientStartColor
        // sits at the center and gradientEndColor at the progress end. At exactly the midpoint the
        // segment has zero width.
        if (isRTL) {
            if (progress <= max) {
                trackRect.set(centerX, trackTop, progressPosition, trackBottom);
                LinearGradient shader = new LinearGradient(trackRect.left, trackRect.top, trackRect.right, trackRect.bottom, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
                progressPaint.setShader(shader);
            } else {
                trackRect.set(progressPosition, trackTop, centerX, trackBottom);
                LinearGradient shader = new LinearGradient(trackRect.left, trackRect.top, trackRect.right, trackRect.bottom, gradientEndColor, gradientStartColor, Shader.TileMode.CLAMP);
                progressPaint.setShader(shader);
            }
        } else {
            if (progress >= max) {
                trackRect.set(centerX, trackTop, progressPosition, trackBottom);
                LinearGradient shader = new LinearGradient(trackRect.left, trackRect.top, trackRect.right, trackRect.bottom, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
                progressPaint.setShader(shader);
            } else {
                trackRect.set(progressPosition, trackTop, centerX, trackBottom);
                LinearGradient shader = new LinearGradient(trackRect.left, trackRect.top, trackRect.right, trackRect.bottom, gradientEndColor, gradientStartColor, Shader.TileMode.CLAMP);
                progressPaint.setShader(shader);
            }
        }
        canvas.drawRoundRect(trackRect, 3f, 3f, progressPaint);

        progressPaint.setShader(null);
        if (!useCustomThumb) {
            getThumb().setColorFilter(thumbTintColor, PorterDuff.Mode.SRC_ATOP);
        }

        // The icon is drawn before super.onDraw, so the thumb paints over it.
        drawThumbIcon(canvas);

        super.onDraw(canvas);

        drawThumbLabel(canvas, getProgress());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        afterLayout();
    }

    private void afterLayout() {
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Receives the thumb's center x (mirrored in RTL) and its width on every draw.
     */
    public interface OnDragSpeedListener {
        void onDragSpeed(int left, int width);
    }
}
