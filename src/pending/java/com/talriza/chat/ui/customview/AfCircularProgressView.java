/*
 * Draws a looping loading arc that spins while it alternately grows and shrinks, fading through a
 * list of colors. Two infinite ObjectAnimators drive it through the angle and arc properties.
 * Their setters store the new value and invalidate, so draw repaints with the new angles. Each
 * sweep repeat flips between growing and shrinking, and every return to growing advances the
 * colors and the rotation offset. Animation starts on attach or on becoming visible, and stops on
 * detach or any other visibility.
 */
package com.talriza.chat.ui.customview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.talriza.chat.R$styleable;
import com.talriza.chat.net.R;

public class AfCircularProgressView extends View {
    /**
     * colorIndex and nextColorIndex pick the two colors the growing arc blends between. They start
     * at 0 and 1 and step together once per grow-and-shrink cycle.
     */
    private int colorIndex;
    private int nextColorIndex;
    private int[] colors;

    private float currentSweepAngle;
    private float currentGlobalAngle;

    private boolean isAnimating;
    /**
     * True while the arc grows, drawn from its start angle; false while it shrinks, drawn from its
     * moving end. It starts true and flips on every sweep repeat.
     */
    private boolean isForward;

    private Paint paint;

    /**
     * Subtracted from the global angle when drawing. Each new growing phase adds twice strokeGap
     * to it, modulo 360, so successive arcs start further round.
     */
    private float rotationOffset;

    private final RectF arcBounds = new RectF();
    private ObjectAnimator sweepAnimator; // loading effect animator
    private ObjectAnimator globalAngleAnimator; // start position animator
    private int globalAngleDuration; // start position animation duration
    private int sweepDuration; // loading effect animation duration



    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    // angle property. setter and getter for obj anim
    private Property<AfCircularProgressView, Float> globalAngleProperty = new Property<AfCircularProgressView, Float>(Float.class, "angle") {

        @Override
        public Float get(AfCircularProgressView object) {
            return object.getCurrentGlobalAngle();
        }

        @Override
        public void set(AfCircularProgressView object, Float value) {
            object.setCurrentGlobalAngle(value);
        }
    };
    private Property<AfCircularProgressView, Float> sweepAngleProperty = new Property<AfCircularProgressView, Float>(Float.class, "arc") {
        @Override
        public Float get(AfCircularProgressView object) {
            return object.getCurrentSweepAngle();
        }

        @Override
        public void set(AfCircularProgressView object, Float value) {
            object.setCurrentSweepAngle(value);
        }
    };


    /**
     * strokeGap is read as an int from attribute index 3, is used in degrees, and trims the sweep
     * by twice its value.
     */
    private int strokeGap;
    private float strokeWidth;

    public AfCircularProgressView(Context context) {
        this(context, null);
    }

    /**
     * start
     */
    private void start() {
        // isAnimating guards both start and stop, so repeated calls from attach and visibility
        // changes neither restart nor cancel again.
        if (isRunning())
            return;
        isAnimating = true;
        globalAngleAnimator.start();
        sweepAnimator.start();
        invalidate();
    }

    /**
     * stop
     */
    private void stop() {
        if (!isRunning())
            return;
        isAnimating = false;
        globalAngleAnimator.cancel();
        sweepAnimator.cancel();
        invalidate();
    }

    private void createAnimators() {
        // With one target value, the start value is read through globalAngleProperty when the
        // animator starts. RESTART with INFINITE repeats replays the linear rise to 360
        // indefinitely.
        globalAngleAnimator = ObjectAnimator.ofFloat(this, globalAngleProperty, 360f);
        globalAngleAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        globalAngleAnimator.setDuration(globalAngleDuration);
        globalAngleAnimator.setRepeatMode(ValueAnimator.RESTART);
        globalAngleAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // The sweep rises to 360 minus twice the gap, eased in and out; a gap of 20 makes it run
        // up to 320 degrees.
        sweepAnimator = ObjectAnimator.ofFloat(this, sweepAngleProperty, 360f - strokeGap * 2);
        sweepAnimator.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);
        sweepAnimator.setDuration(sweepDuration);
        sweepAnimator.setRepeatMode(ValueAnimator.RESTART);
        sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);

        sweepAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Repeats are the only place where the phase and the colors change.
                advanceColor();
            }
        });
    }

    private void advanceColor() {
        // Because the flip happens first, the indices and offset move only on every second repeat,
        // when a shrinking phase ends. With four colors, indices 3 and 0 become 0 and 1.
        isForward = !isForward;

        if (isForward) {
            colorIndex = ++colorIndex % colors.length;
            nextColorIndex = ++nextColorIndex % colors.length;
            rotationOffset = (rotationOffset + strokeGap * 2) % 360;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Worked case with a start angle of 0, a sweep of 100 and a gap of 20: growing draws from
        // 0 over 120 degrees, and shrinking draws from 100 over 360 - 100 - 20 = 240 degrees.
        final float startAngle = currentGlobalAngle - rotationOffset;
        final float sweepAngle = currentSweepAngle;

        final float start = !isForward ? startAngle + sweepAngle : startAngle;
        final float sweep = isForward ? sweepAngle + strokeGap : 360f - sweepAngle - strokeGap;

        if (isForward) {
            // The growing arc's color follows its progress. A sweep of 160 out of a 320 maximum
            // gives a ratio of 0.5, halfway between the two colors; the shrinking arc keeps the
            // last color set.
            paint.setColor(interpolateColor(colors[colorIndex], colors[nextColorIndex], sweepAngle / (360 - strokeGap * 2)));
        }

        canvas.drawArc(arcBounds, start, sweep, false, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        start();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // set the bounds for circle which would draw (size - strokeWidth)
        arcBounds.left = strokeWidth / 2f + 0.5f;
        // The bounds are inset by half the stroke plus half a pixel on each side, so a 100px-wide
        // view with an 8px stroke gets left 4.5 and right 95.5.
        arcBounds.right = w - strokeWidth / 2f - 0.5f;
        arcBounds.top = strokeWidth / 2f + 0.5f;
        arcBounds.bottom = h - strokeWidth / 2f - 0.5f;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any state other than VISIBLE stops the animators, and becoming visible starts them
        // again.
        if (visibility == VISIBLE) {
            start();
        } else {
            stop();
        }
    }

    /**
     * set global angle. call by internal
     *
     * @param angle the value of {@link #globalAngleProperty}
     */
    public void setCurrentGlobalAngle(float angle) {
        currentGlobalAngle = angle;
        invalidate();
    }

    /**
     * set sweep angle. call by internal
     *
     * @param angle the value of {@link #sweepAngleProperty}
     */
    public void setCurrentSweepAngle(float angle) {
        currentSweepAngle = angle;
        invalidate();
    }

    public AfCircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AfCircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        isForward = true;

        // Attributes are read by index: 1 is stroke width, 0 angle duration, 4 sweep duration, 3
        // stroke gap and 2 the color array. Each falls back to a cpb_default resource.
        TypedArray a = context.obtainStyledAttributes(attrs, R$styleable.CircularProgressView, defStyleAttr, 0);
        strokeWidth = a.getDimension(1,
                getResources().getDimension(R.dimen.cpb_default_stroke_width));
        globalAngleDuration = a.getInt(0,
                getResources().getInteger(R.integer.cpb_default_angle_duration));
        sweepDuration = a.getInt(4,
                getResources().getInteger(R.integer.cpb_default_sweep_duration));
        strokeGap = a.getInt(3,
                getResources().getInteger(R.integer.cpb_default_stroke_gap));
        int colorsId = a.getResourceId(2,
                R.array.cpb_default_stroke_colors);
        // In the layout editor, four fixed color resources are used instead of the array resource.
        if (isInEditMode()) {
            colors = new int[4];
            colors[0] = getResources().getColor(R.color.color_0266c8);
            colors[1] = getResources().getColor(R.color.color_00933b);
            colors[2] = getResources().getColor(R.color.color_f90101);
            colors[3] = getResources().getColor(R.color.color_f2b50f);
        } else {
            colors = getResources().getIntArray(colorsId);
        }
        a.recycle();

        // colors needs at least two entries, since nextColorIndex starts at 1 and draw reads it
        // while the arc grows.
        colorIndex = 0;
        nextColorIndex = 1;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(colors[colorIndex]);

        // The animators are built last because they read the durations and strokeGap set above.
        createAnimators();

    }

    /**
     * The ratio that input color will be transformed.
     *
     * @param a     the start color
     * @param b     the end color
     * @param ratio ratio between 0.0 and 1.0
     * @return Color that interpolated by two input colors
     */
    private static int interpolateColor(int a, int b, float ratio) {
        // Blends each RGB channel linearly and forces full alpha. A ratio of 0.25 between red
        // channels 200 and 0 gives 200 × 0.75 = 150, truncated to an int.
        final float inverseRatio = 1f - ratio;

        final float r = Color.red(a) * inverseRatio + Color.red(b) * ratio;
        final float g = Color.green(a) * inverseRatio + Color.green(b) * ratio;
        final float bChannel = Color.blue(a) * inverseRatio + Color.blue(b) * ratio;

        return Color.argb(255, (int) r, (int) g, (int) bChannel);
    }

    private boolean isRunning() {
        return isAnimating;
    }

    public float getCurrentGlobalAngle() {
        return currentGlobalAngle;
    }

    public float getCurrentSweepAngle() {
        return currentSweepAngle;
    }
}
