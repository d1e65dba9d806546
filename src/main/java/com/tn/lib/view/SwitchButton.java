/*
 * Draws an on/off switch as a rounded track with a circular ball and toggles it on click or
 * through setChecked. The constructor reads colors and the ball radius from styled attributes,
 * then init turns them into paints and a pixel radius and registers the view as its own click
 * listener. onSizeChanged derives the ball's two end positions from the view size, and onDraw
 * paints track then ball. Each state change runs animateToggle, which moves the ball and blends
 * the track color together over 200 ms, and then reports the new state to the listener.
 */
package com.tn.lib.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import ui.dimen.DisplayUtils;

import com.talriza.chat.R;

public class SwitchButton extends View implements View.OnClickListener {
    /**
     * Half the view height; it is the ball's y centre, its x when off, and the track's corner
     * radius.
     */
    private int radius;
    /**
     * Ball x when on (width minus radius); it stays 0 until the first size change, which
     * setChecked relies on.
     */
    private int checkedX;
    private float ballX;
    /**
     * Holds the attribute value in dp until init converts it to pixels.
     */
    private float ballRadius = 10;
    private Paint ballPaint;
    private Paint bgPaint;
    private int ballColor;
    private int bgColor;
    private int width;
    private int height;
    private RectF rect;
    private State state;
    /**
     * offColor and onColor keep the original track colors, because bgColor itself is overwritten
     * on every color-animation frame.
     */
    private int offColor;
    private int onColor;
    private int checkedBgColor;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only attributes actually set in attrs or the default style are visited, so any color
        // left unset keeps its field default of 0.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.SwitchView, defStyleAttr, R.style.def_switch_view);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.SwitchView_switch_bg_color) {
                bgColor = typedArray.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.SwitchView_switch_ball_color) {

                ballColor = typedArray.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.SwitchView_switch_checked_bg_color) {

                checkedBgColor = typedArray.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.SwitchView_switch_radius) {
                // Read as a plain integer, which init then treats as dp.
                ballRadius = typedArray.getInteger(attr, 10);

            }

        }

        typedArray.recycle();

        init();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    private OnCheckedChangeListener listener;
    private boolean checked;
    private float scale;

    private Paint createPaint(int color, int textSize, Paint.Style style, int strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setDither(true);
        paint.setTextSize(textSize);
        paint.setStyle(style);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    /**
     * Must run after the attributes are read, since it copies bgColor and checkedBgColor into
     * offColor and onColor.
     */
    private void init() {
        offColor = bgColor;
        onColor = checkedBgColor;
        ballPaint = createPaint(ballColor, 0, Paint.Style.FILL, 0);
        bgPaint = createPaint(bgColor, 0, Paint.Style.FILL, 0);
        state = State.CLOSE;
        setOnClickListener(this);
        bgPaint.setColor(bgColor);
        ballRadius = DisplayUtils.INSTANCE.dpToPx(getContext(), ballRadius);

    }

    /**
     * start and end are ball x positions; both animators share one set, so ball and color finish
     * together.
     */
    private void animateToggle(int start, int end, int oldColor, int newColor) {
        ValueAnimator ballAnim = ValueAnimator.ofFloat(start, end);
        ballAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ballX = (float) animation.getAnimatedValue();
                postInvalidate();

            }
        });
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), oldColor, newColor);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bgColor = (int) animation.getAnimatedValue();
                bgPaint.setColor(bgColor);
                postInvalidate();

            }
        });
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(ballAnim, colorAnim);
        animSet.setDuration(200);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clicks are blocked while the set runs, so a tap mid-animation cannot start a
                // second one from stale positions.
                setClickable(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                setClickable(false);

            }

        });
        animSet.start();
    }


    /**
     * Turning on animates from radius to checkedX and offColor to onColor, turning off the
     * reverse; the listener hears the new state at once, before the animation ends.
     */
    @Override
    public void onClick(View v) {
        state = state == State.CLOSE ? State.OPEN : State.CLOSE;
        checked = state == State.OPEN;
        if (state == State.CLOSE) {
            animateToggle(checkedX, radius, onColor, offColor);
        } else {
            animateToggle(radius, checkedX, offColor, onColor);
        }
        if (listener != null) {
            if (state == State.OPEN) {
                listener.onCheckedChanged(this, true);
            } else {
                listener.onCheckedChanged(this, false);
            }
        }

    }


    private enum State {
        OPEN,
        CLOSE
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawBall(canvas);
    }

    /**
     * For wrap_content or unconstrained specs the size is forced to 44dp by 24dp, e.g. 88 by 48 px
     * at density 2, and measured again.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Without an exact size, fall back to 44dp x 24dp.
        if (widthSpecMode == MeasureSpec.AT_MOST || widthSpecMode == MeasureSpec.UNSPECIFIED) {
            int defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    44, getResources().getDisplayMetrics());
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        }
        if (heightSpecMode == MeasureSpec.AT_MOST||heightSpecMode == MeasureSpec.UNSPECIFIED) {
            int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    24, getResources().getDisplayMetrics());
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Example: 88 by 48 px gives radius 24 and checkedX 64, so the ball sits at x 24 when off and
     * 64 when on.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        height = h;
        width = w;
        scale = ((float) w) / 30;
        radius = height / 2;
        checkedX = width - radius;
        ballX = checked ? checkedX : radius;
        rect = new RectF(0, 0, width, height);
    }

    private void drawBall(Canvas canvas) {
        // The ball is centred vertically at radius, the middle of the height.
        canvas.drawCircle(ballX, radius, ballRadius, ballPaint);
    }

    private void drawBackground(Canvas canvas) {
        // A corner radius of half the height gives the track fully rounded ends.
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
    }

    /**
     * Setting the current state again returns early with no animation and no listener call.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        State tempState = checked ? State.OPEN : State.CLOSE;
        if (state == tempState) {
            return;
        } else {
            state = tempState;
            // Not laid out yet: jump straight to the checked look without animating.
            if (checked && checkedX == 0) {
                // Before layout checkedX is 0, so the ball is placed at a fixed 32dp instead of
                // animating toward an unknown end.
                ballX = DisplayUtils.INSTANCE.dpToPx(getContext(), 32);
                bgColor = onColor;
                bgPaint.setColor(bgColor);
                postInvalidate();
            } else {
                if (state == State.CLOSE) {
                    animateToggle(checkedX, radius, onColor, offColor);
                } else {
                    animateToggle(radius, checkedX, offColor, onColor);
                }
            }


        }
        // Unlike the early return above, every real change notifies the listener, including
        // changes made from code.
        if (listener != null) {
            if (state == State.OPEN) {
                listener.onCheckedChanged(this, true);
            } else {
                listener.onCheckedChanged(this, false);
            }
        }

    }


    /**
     * Receives the switch and its new state after each click or effective setChecked call.
     */
    public interface OnCheckedChangeListener {
        public void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
