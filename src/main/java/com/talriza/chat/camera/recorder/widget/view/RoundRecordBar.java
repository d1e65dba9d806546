/*
 * Draws a record button as a translucent ring around a rounded square and turns touch gestures
 * into record start, stop and drag callbacks. onSizeChanged derives the rest geometry and builds
 * two animators. The expand animator shrinks the square while widening the ring. Once expansion
 * ends while recording, a pulse animator makes the ring's stroke breathe without end. Touches,
 * startRecord and stopRecord flip the recording flag and post animator runnables to a handle from
 * HandlerManager, which is why sizes are redrawn with postInvalidate. Touches are ignored until
 * the resume lifecycle callback sets active, and onSizeChanged must have run before any animation
 * is posted.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.rentevo.mvlibrary.utils.HandlerManager;

import app.util2.ClickGuard;

/**
 * 圆形按钮
 */
public class RoundRecordBar extends View implements LifecycleObserver {

    /**
     * Ring size as a fraction of the view width: 0.3 at rest, animated up to 0.4 while expanding;
     * the outer edge of the ring's stroke sits at viewWidth * sizeRatio.
     */
    private float sizeRatio = 0.3f;
    private int viewWidth, viewHeight;//view宽高
    private Paint paint;
    private float baseSize;//默认直径
    private float diameter;//圆角正方形边长
    private float cornerRadius;//圆角正方形圆角半径
    /**
     * Changed by the expand animator, the pulse animator and resetSizes; it also feeds into
     * baseSize when the view is resized.
     */
    private float strokeWidth = 12f;//波纹边框
    private final int minStrokeWidth = 12;//边框宽度
    private final int maxStrokeWidth = 24;//边框宽度
    /**
     * Used both as the final corner radius of the shrunken square and as the stroke width that
     * resetSizes restores.
     */
    private final int defaultRadius = 12;
    private int strokePadding = 4;
    /**
     * Volatile because these flags are written from touch handling and public calls and read
     * inside posted runnables and animator callbacks.
     */
    private volatile boolean recording;
    private volatile boolean pulsing;
    /**
     * Rejects a down that comes within 1000 ms of the previous one; reset after the listener is
     * told it can continue, so the next tap is not blocked.
     */
    private ClickGuard clickGuard = new ClickGuard(null);
    private ValueAnimator expandAnimator;
    private ValueAnimator pulseAnimator;
    private RectF rect = new RectF();
    /**
     * Becomes the listener's answer on down; when false, moves are skipped and the following up or
     * cancel only sets it back to true.
     */
    private boolean enabled = true;
    private RoundBarListener listener;
    private long downTime, upTime;//记录down/up时间
    private int downX, downY, downRawX, downRawY;//down时的位置
    private int deltaX, deltaY;//移动距离
    /**
     * Bounds before any drag; drags lay the view out at offsets from these, and up, cancel and
     * onFinish snap back to them.
     */
    private int baseLeft, baseRight, baseTop, baseBottom;//初始位置
    /**
     * Base bounds are captured on the first handled touch only, so later drags that move the view
     * do not overwrite them.
     */
    private boolean baseSaved;
    /**
     * Set by onFinish so the rest of the current gesture is ignored; cleared by the next up or
     * cancel, or by onReady.
     */
    private boolean finished;
    private boolean active;

    /**
     * locked means a short tap started hands-free recording: the next down asks canContinue
     * instead of onStartRecord, and moves are ignored.
     */
    private boolean dragged = false, locked = false;//是否拖动过
    private HandlerManager.ThreadHandle handler;

    public RoundRecordBar(Context context) {
        super(context);
        initPaint(context);
    }

    public RoundRecordBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public RoundRecordBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    /**
     * Centers a rounded square of side diameter; both axes use viewWidth, so the square is
     * centered vertically only when the view is square.
     */
    private void drawBar(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#FF6571"));
        rect.left = (viewWidth - diameter) / 2;
        rect.top = (viewWidth - diameter) / 2;
        rect.right = (viewWidth + diameter) / 2;
        rect.bottom = (viewWidth + diameter) / 2;
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    /**
     * The stroke is centered on its path, so subtracting half the width keeps the outer edge
     * fixed: width 200, ratio 0.3 and stroke 12 give radius 54 and outer edge 60.
     */
    private void drawRing(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#73FF6571"));
        canvas.drawCircle(viewWidth / 2,
                viewHeight / 2, viewWidth * sizeRatio - strokeWidth / 2,
                paint);
    }

    /**
     * Every constructor calls this; it also creates the handler handle that all animation
     * runnables and release use.
     */
    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#FF6571"));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        handler = HandlerManager.getInstance().createHandle("RoundRecordBar");
    }

    /**
     * Restores rest geometry after the shrink finishes; the stroke goes back to 12, the same as
     * minStrokeWidth.
     */
    private void resetSizes() {
        sizeRatio = 0.3f;
        cornerRadius = baseSize / 2;
        strokeWidth = defaultRadius;
        diameter = baseSize;//小于外边框
        postInvalidate();
    }

    /**
     * Flips expand or shrink, and ends the pulse if it is running, so a stop also freezes the ring
     * at its minimum width.
     */
    private void toggleRecordAnimation() {
        toggleExpand();
        if (pulsing) {
            pulsing = false;
            handler.post(endPulseRunnable);
        }
    }

    /**
     * Expanding plays the animator forward; shrinking reverses it, and its end listener then calls
     * resetSizes because recording is false.
     */
    private void toggleExpand() {
        if (!recording) {
            // expand
            recording = true;
            handler.post(expandRunnable);
        } else {
            recording = false;
            // shrink
            handler.post(reverseRunnable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        new StringBuilder().append("onDraw").append(Thread.currentThread().getName());
        drawRing(canvas);
        drawBar(canvas);
    }

    /**
     * Snaps the view back to its saved bounds and stops recording; finished makes the rest of the
     * current gesture do nothing.
     */
    public void onFinish() {
        finished = true;
        layout(baseLeft, baseTop, baseRight, baseBottom);
        stopRecord();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        new StringBuilder().append("onLayout: ").append(changed).append(":").append(left)
                .append(":").append(top).append(":").append(right).append(":")
                .append(bottom);
    }

    /**
     * Sizes and animators are rebuilt on every size change. Example: width 200 at rest gives
     * baseSize 200*0.3*2 - (12*2 + 4*2) = 120 - 32 = 88.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        baseSize = viewWidth * sizeRatio * 2 - (strokeWidth * 2 + strokePadding * 2);
        diameter = baseSize;
        cornerRadius = diameter / 2;
        // The update listener below works from the animated fraction only, so the animated values
        // themselves are not read.
        expandAnimator = ValueAnimator.ofFloat(baseSize, baseSize / 2);
        expandAnimator.setDuration(500);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Goes from baseSize to half of it: fraction 0.5 gives 88 * 1.5 / 2 = 66.
                diameter = baseSize * (2 - animation.getAnimatedFraction()) / 2;
                // Corner radius goes from baseSize/2 (a circle, 44 for 88) down to defaultRadius
                // 12 at the end.
                cornerRadius = baseSize / 2
                        - (animation.getAnimatedFraction()
                        * (baseSize / 2 - defaultRadius));
                sizeRatio = 0.3f + animation.getAnimatedFraction() * 0.1f;
                // 0-0.5 边框变宽，0.5-1 边框变回
                float alpha = animation.getAnimatedFraction();
                // Triangle wave over the fraction: 0 at both ends and 1 at 0.5, so the ring swells
                // mid-animation and settles again.
                if (alpha >= 0.5f) {
                    alpha = (1 - animation.getAnimatedFraction()) * 2;
                } else {
                    alpha = animation.getAnimatedFraction() * 2;
                }
                // At the peak the stroke is 10% of the width: width 200 gives 12 + 1 * (20 - 12) =
                // 20.
                strokeWidth = minStrokeWidth + alpha * (viewWidth * 0.1f - minStrokeWidth);
                postInvalidate();
            }
        });
        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A forward run that finishes while still recording hands over to the pulse; a
                // reversed run ends with recording false and restores rest sizes.
                if (recording && !pulsing) {
                    pulsing = true;
                    pulseAnimator.start();
                }
                if (!recording) {
                    resetSizes();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Stroke swings from 12 to 24 and back, 500 ms each way; a repeat count of -1 repeats
        // without end until end() is called.
        pulseAnimator = ValueAnimator.ofFloat(minStrokeWidth, maxStrokeWidth);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setRepeatCount(-1);
        pulseAnimator.setDuration(500);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                strokeWidth = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        pulseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Whenever the pulse is ended, the ring returns to the minimum stroke width.
                strokeWidth = minStrokeWidth;
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while paused means the gesture is not consumed and no further events of
        // it arrive.
        if (!active) return false;
        //必须保存初始位置
        if (!baseSaved) {
            baseSaved = true;
            baseLeft = getLeft();
            baseRight = getRight();
            baseTop = getTop();
            baseBottom = getBottom();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (finished) break;
                // A rejected fast down returns false, so the rest of that gesture is not delivered
                // here.
                if (clickGuard.isFastClick(this, 1000)) {
                    return false;
                }
                if (enabled) {
                    downTime = SystemClock.elapsedRealtime();
                    downRawX = (int) event.getRawX();
                    downRawY = (int) event.getRawY();
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    // Downs outside the central box are declined, leaving the outer ring area
                    // untouchable.
                    if (!isInTouchArea(downX, downY)) {
                        return false;
                    }
                    // In hands-free mode a second tap only asks whether recording may continue; a
                    // refusal still returns true so the up can clear enabled.
                    if (locked) {
                        if (listener != null) {
                            enabled = listener.canContinue();
                            if (!enabled) return true;
                            clickGuard.reset();
                            locked = true;
                        }
                    } else {
                        if (listener != null) {
                            enabled = listener.onStartRecord();
                            if (!enabled) return true;
                        }
                    }
                    // In hands-free mode recording is already true, so this toggle shrinks and
                    // stops; otherwise it starts expanding.
                    dragged = false;
                    toggleRecordAnimation();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (finished) break;
                // Dragging is disabled during hands-free recording and after the listener refused
                // the gesture.
                if (locked || !enabled) break;
                deltaX = (int) (event.getRawX() - downRawX);
                deltaY = (int) (event.getRawY() - downRawY);
                // Movement of 10 px or less on both axes counts as no drag, so finger jitter does
                // not move the button.
                if ((Math.abs(deltaX) <= 10 && Math.abs(deltaY) <= 10)) {
                    //未移动
                } else {
                    //移动过
                    dragged = true;
                    // The view follows the finger by offsetting its saved bounds; the listener
                    // receives only the vertical offset.
                    layout(baseLeft + deltaX, baseTop + deltaY, baseRight + deltaX, baseBottom + deltaY);
                    if (listener != null) {
                        listener.onMove(deltaY);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Order matters: a refused gesture only re-enables, a finished one only clears the
                // flag, and the up after a hands-free stop tap clears locked and does nothing
                // else.
                if (!enabled) {
                    enabled = true;
                    break;
                }
                if (finished) {
                    finished = false;
                    break;
                }
                if (locked) {
                    locked = false;
                    return false;
                }
                upTime = SystemClock.elapsedRealtime();
                layout(baseLeft, baseTop, baseRight, baseBottom);//恢复位置
                // A drag always stops recording on release; canContinue is called at once after a
                // hold over 1000 ms, otherwise 600 ms later on the view's own queue.
                if (dragged) {
                    dragged = false;
                    toggleRecordAnimation();
                    if (upTime - downTime > 1000) {
                        if (listener != null) {
                            listener.canContinue();
                            clickGuard.reset();
                        }
                    } else {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.canContinue();
                                    clickGuard.reset();
                                }
                            }
                        }, 600);
                    }
                } else {
                    // Without a drag, holding over 1000 ms is hold-to-record, so release stops it;
                    // a shorter tap sets locked and leaves recording running until the next tap.
                    if (upTime - downTime > 1000) {
                        // long click
                        toggleRecordAnimation();
                        if (listener != null) {
                            listener.canContinue();
                            clickGuard.reset();
                        }
                    } else {
                        // single click record start
                        locked = true;
                    }
                }
                new StringBuilder().append("onTouchEvent: ").append(locked);
            }
        }
        return true;
    }

    /**
     * Accepts only the central 60% in each direction: width 200 accepts x from 40 to 160.
     */
    private boolean isInTouchArea(int x, int y) {
        if (x < viewWidth * 0.2 || x > viewWidth * 0.8) {
            return false;
        }

        if (y < viewHeight * 0.2 || y > viewHeight * 0.8) {
            return false;
        }
        return true;
    }

    /**
     * These runnables run on the handler handle, not directly in the touch callback.
     */
    private Runnable expandRunnable = new Runnable() {
        @Override
        public void run() {
            expandAnimator.start();
        }
    };
    private Runnable reverseRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the pulse first so its end listener resets the stroke before the expand
            // animation plays backwards.
            if (pulseAnimator.isStarted()) {
                pulsing = false;
                pulseAnimator.end();
            }
            expandAnimator.reverse();
        }
    };
    private Runnable endPulseRunnable = new Runnable() {
        @Override
        public void run() {
            pulseAnimator.end();
        }
    };

    /**
     * While paused, onTouchEvent declines every touch.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onActivityPause() {
        active = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResume() {
        active = true;
    }

    /**
     * Clears the finished flag so touches that arrive after onFinish are handled again.
     */
    public void onReady() {
        finished = false;
    }

    /**
     * Starts recording in hands-free mode from code; expansion is posted only if not already
     * recording, and the result of onStartRecord is not used here.
     */
    public void startRecord() {
        dragged = false;
        locked = true;
        if (!recording) {
            // expand
            recording = true;
            handler.post(expandRunnable);
        }
        if (listener != null) {
            listener.onStartRecord();
        }
    }

    /**
     * Counterpart of startRecord: clears both gesture flags, shrinks if recording and ends any
     * pulse.
     */
    public void stopRecord() {
        dragged = false;
        locked = false;
        if (recording) {
            recording = false;
            // shrink
            handler.post(reverseRunnable);
        }
        if (pulsing) {
            pulsing = false;
            handler.post(endPulseRunnable);
        }
    }


    public void setOnRoundBarListener(RoundBarListener listener) {
        this.listener = listener;
    }

    /**
     * Quitting is posted to the same handle, so runnables queued before it run first.
     */
    public void release() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.quit();
            }
        });
    }


    /**
     * canContinue and onStartRecord decide on down whether the gesture proceeds; onMove receives
     * the vertical drag offset in pixels.
     */
    public interface RoundBarListener {

        boolean canContinue();

        boolean onStartRecord();

        void onMove(int dy);
    }
}
