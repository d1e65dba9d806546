/*
 * A horizontally scrolling timeline view: it draws the items of a ScaleAdapter and turns the
 * current scroll offset into a time value. One finger drags the content through scrollBy, kept
 * within 0 to getMaxX(). On release the view either animates back inside those bounds or flings
 * through a Scroller. Two fingers go to a ScaleGestureDetector, which passes each zoom step to the
 * adapter. computeScroll advances any running Scroller animation and reports to OnBarMoveListener;
 * the motionModel field carries the gesture phase between onTouchEvent and computeScroll.
 */
package com.talriza.chat.camera.edit.widget.timebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.talriza.chat.R;

import app.util2.AndroidUtils;
import app.scale.ScaleAdapter;
import app.scale.ScaleItem;

public class ScaleTimeBar extends View {

    /**
     * Public, and replaced by setScaleAdapter or updateScaleTime; every time/pixel conversion, the
     * scroll bound and the drawn items come from whichever adapter is current.
     */
    public ScaleAdapter mScaleAdapter = new ScaleAdapter();

    /**
     * Runs both the snap-back animation after an out-of-range release and flings; computeScroll
     * polls it on each frame.
     */
    private Scroller scroller;

    private ScaleGestureDetector scaleGestureDetector;

    private int lastTouchX = 0;
    /**
     * Gesture phase shared by onTouchEvent and computeScroll; it decides whether a frame reports
     * onMove, onScrollStop or nothing.
     */
    private MotionModel motionModel = MotionModel.None;
    // 当前定位的时间, 缩放开始时也会记录
    private long currTime;

    /**
     * Each step passes the detector's incremental factor straight to the adapter, then notifies
     * the listener. Returning true marks the step as handled, so the next factor is measured from
     * this span instead of accumulating.
     */
    private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.e("ScaleTimeBar", "onScale " + detector.getScaleFactor());
            mScaleAdapter.changeSize(detector.getScaleFactor());
            if(mListener != null){
                mListener.onScaleChanged();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true is required for the detector to go on and deliver onScale for this
            // pinch.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };

    /**
     * Dot radius; initView overwrites this default with a dimension resource.
     */
    private int pointSize = 3;

    private final Paint linePaint = new Paint();

    /**
     * Not a duration here: onTouchEvent passes it as the units of computeCurrentVelocity, so
     * velocities are pixels per this many milliseconds (500 by default).
     */
    private int scrollDuration = 500;

    private int minFlingVelocity;

    private int maxFlingVelocity;

    private int textSize;

    private VelocityTracker velocityTracker;

    private final Paint backgroundPaint = new Paint();
    private int rectLeftPadding;
    private int rectTopPadding;
    private int rectRightPadding;
    private int rectBottomPadding;

    /**
     * Limit in the same units as the adapter's item values; setMaxDurationLimit ignores
     * non-positive values, so it stays positive.
     */
    private long maxDurationLimit = Integer.MAX_VALUE;
    private String maxDurationLimitTip = "";
    /**
     * Offset added to every item position so that position 0 sits at the middle of the view; 0
     * means not yet computed, and onDraw caches it on first use.
     */
    private int timeBarStatX = 0;

    /**
     * Vertical centre for dots and labels, cached on the first draw the same way.
     */
    private int centerY = 0;
    private float charWidth = 0;

    private final RectF backgroundRect = new RectF();

    /**
     * While true, onDraw draws no dots or labels but still scans items to place the limit tip.
     */
    private boolean hideLabels = true;

    public OnBarMoveListener mListener;

    /**
     * Reads the platform fling thresholds used to filter release velocities, and resolves text
     * size, dot radius and label-background paddings from dimension resources.
     */
    private void initView() {
        scroller = new Scroller(getContext());
        scaleGestureDetector = new ScaleGestureDetector(getContext(), scaleListener);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        textSize = getResources().getDimensionPixelSize(R.dimen.sp_12);
        pointSize = getResources().getDimensionPixelSize(R.dimen.dp_1_5);
        rectLeftPadding = getResources().getDimensionPixelSize(R.dimen.capture_dp_4);
        rectTopPadding = getResources().getDimensionPixelSize(R.dimen.dp_2_5_y);
        rectRightPadding = getResources().getDimensionPixelSize(R.dimen.dp_3_x);
        rectBottomPadding = getResources().getDimensionPixelSize(R.dimen.dp_0_5);
    }

    public ScaleTimeBar(Context context) {
        this(context, null);
    }

    public ScaleTimeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleTimeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * The tracker is obtained lazily on the first non-pinch event and kept until
     * onDetachedFromWindow recycles it.
     */
    private void trackVelocity(MotionEvent event) {
        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);
    }

    /**
     * Returns lastTouchX minus the new x, so a finger moving left gives a positive delta and the
     * view scrolls forward. It returns 0 if that delta would push scrollX above getMaxX() or below
     * 0. Example: scrollX 90, max 100, finger moves 15 px left: 90 + 15 - 100 = 5 > 0, so the
     * delta is 0. The bar does not move at all rather than stopping at 100.
     */
    private int clampScrollDelta(int y, int newY) {

        int delta = y - newY;
        if(delta > 0) {
            if (getScrollX() + delta - getMaxX() > 0) {
                delta = 0;
            }
        } else {
            if (getScrollX() + delta < 0) {
                delta = 0;
            }
        }
        return delta;
    }

    /**
     * Exactly at the right bound it reports the adapter's end value; anywhere else it reports the
     * adapter's current value.
     */
    private long getDeviationTime() {
        if (getMaxX() == getScrollX()) {
            return mScaleAdapter.getEndValue();
        }
        return mScaleAdapter.getCurrentValue();
    }

    /**
     * Called by the framework during drawing. While the Scroller runs, it moves to the next
     * position and asks for another frame. Once the Scroller finishes, a ComputeScroll or
     * FlingScroll phase drops to None. The listener then gets onMove in Move or FlingScroll phases
     * and onScrollStop in None, so onScrollStop repeats on any later redraw while the view is
     * idle.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // invalidate may only be called on the UI thread, so other threads use postInvalidate.
            if(AndroidUtils.isMainThread()){
                this.invalidate();
            } else {
                this.postInvalidate();
            }
        } else {
            if (motionModel == MotionModel.ComputeScroll ||
                    motionModel == MotionModel.FlingScroll){
                motionModel = MotionModel.None;
            }
        }

        if (mScaleAdapter != null) {
            mScaleAdapter.syncScaleFactor();
        }

        if(mListener != null){
            if(mScaleAdapter != null){
                if(motionModel == MotionModel.None) {
                    mListener.onScrollStop(getDeviationTime(), "computeScroll");
                }
                else if(motionModel == MotionModel.Move || motionModel == MotionModel.FlingScroll)
                {
                    mListener.onMove(getDeviationTime());
                }
            }
        }

    }

    /**
     * After the tracker is released, the next touch obtains a fresh one.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pinch detector sees every event first; while a pinch is in progress the event is
        // consumed here, so no drag or fling code runs.
        this.scaleGestureDetector.onTouchEvent(event);
        if (scaleGestureDetector.isInProgress()) {
            return true;
        }
        trackVelocity(event);
        int action = event.getActionMasked();

        switch (action) {
            // Down is the only phase, besides Move, from which ACTION_MOVE will scroll.
            case MotionEvent.ACTION_DOWN: {
                this.motionModel = MotionModel.Down;
                this.lastTouchX = (int)event.getX();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 手势缩放期间不能进入此逻辑
                if (motionModel != MotionModel.Zoom &&
                        (this.motionModel == MotionModel.Down || this.motionModel == MotionModel.Move)) {
                    // lastTouchX is updated even when the delta was clamped to 0, so the drag
                    // resumes from the finger's new spot.
                    this.motionModel = MotionModel.Move;
                    int x = (int)event.getX();
                    scrollBy(this.clampScrollDelta(this.lastTouchX, x) , 0);
                    this.lastTouchX = x;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger blocks dragging until the phase is reset, and records the time
                // at the current position.
                this.motionModel = MotionModel.Zoom;
                this.currTime = getDeviationTime();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Leaving None here means the finger still down cannot drag until a new
                // ACTION_DOWN.
                this.motionModel = MotionModel.None;
                break;
            }
            // 手指抬起时, 如果是缩放手势结束, 不能进入到此逻辑
            case MotionEvent.ACTION_UP: {
                // A release that ends a pinch does no snap-back or fling.
                if (motionModel == MotionModel.Zoom) {
                    this.motionModel = MotionModel.None;
                    return true;
                }
                this.motionModel = MotionModel.None;
                // If scrollX ended outside 0..getMaxX(), animate back to the nearer bound and y to
                // 0 with the Scroller's default duration. For example, scrollX -30 gives dx 30.
                int currX = getScrollX();
                int currY = getScrollY();
                if (currX < 0) {
                    int dx = -currX;
                    int dy = -currY;
                    this.motionModel = MotionModel.ComputeScroll;
                    this.scroller.startScroll(currX, currY, dx, dy);
                    if(AndroidUtils.isMainThread()){
                        this.invalidate();
                    } else {
                        this.postInvalidate();
                    }
                } else if(currX > getMaxX()) {
                    int dx = getMaxX() - currX;
                    int dy = -currY;
                    this.motionModel = MotionModel.ComputeScroll;
                    this.scroller.startScroll(currX, currY, dx, dy);
                    if(AndroidUtils.isMainThread()){
                        this.invalidate();
                    } else {
                        this.postInvalidate();
                    }
                }  else {
                    // The release velocity is negated because a finger moving right must lower
                    // scrollX. A fling starts only when its magnitude is strictly between the
                    // platform minimum and maximum, and it is bounded to 0..getMaxX() horizontally
                    // and 0..height vertically.
                    velocityTracker.computeCurrentVelocity(scrollDuration);
                    int initialVelocity = (int)velocityTracker.getXVelocity();
                    if(Math.abs(initialVelocity) > minFlingVelocity && Math.abs(initialVelocity) < maxFlingVelocity) {
                        this.motionModel = MotionModel.FlingScroll;
                        this.scroller.fling(currX, currY, -initialVelocity, 0,
                                0, getMaxX(), 0,  getHeight());
                        awakenScrollBars(this.scroller.getDuration());
                        if (AndroidUtils.isMainThread()) {
                            this.invalidate();
                        } else {
                            this.postInvalidate();
                        }
                    } else {
                        // No animation follows a slow release, so the stop is reported straight
                        // from the touch handler.
                        mScaleAdapter.syncScaleFactor();
                        if(mListener != null){
                            mListener.onScrollStop(getDeviationTime(), "onTouchEvent");
                        }
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Links the adapter back to this view and resets currTime to its start value, but does not
     * scroll; the limit tip is then recomputed from the new end value.
     */
    public void setScaleAdapter(ScaleAdapter adapter) {
        this.mScaleAdapter = adapter;
        adapter.setView(this);
        this.currTime = this.mScaleAdapter.getStartValue();
        updateDurationLimitTip();
    }

    /**
     * Like setScaleAdapter, but it then scrolls to time. If time is outside the adapter's
     * start..end range, setCurrTime ignores it, leaving currTime at the start value and the scroll
     * offset unchanged.
     */
    public void updateScaleTime(ScaleAdapter adapter, long time) {
        this.mScaleAdapter = adapter;
        this.mScaleAdapter.setView(this);
        this.currTime = this.mScaleAdapter.getStartValue();
        setCurrTime(time);
        updateDurationLimitTip();
    }

    /**
     * A tip is built only when the end value exceeds the limit by at least 100 units (0.1 after
     * dividing by 1000). Example: end 15300, limit 15000 gives 0.3, formatted with 15 and 0.3.
     * Below that threshold the previous tip is kept, not cleared.
     */
    public void updateDurationLimitTip() {
        // 自适应计算裁剪的小数部分时间, 最低显示到百毫秒
        float sizeHundredMillis = (this.mScaleAdapter.getEndValue() - this.maxDurationLimit) / 1000.0f;
        if (sizeHundredMillis >= 0.1) {
            String cutTip = getContext().getString(R.string.CapturePublishCutOutMsg, maxDurationLimit / 1000, sizeHundredMillis);
            setMaxDurationLimitTip(cutTip);
        }
    }

    /**
     * Jumps at once to currTime, keeping the Scroller's current y.
     */
    private void scrollToCurrTime() {
        int destX = toPixelX(currTime);
        int destY = scroller.getCurrY();
        scrollTo(destX, destY);
    }

    /**
     * The target is measured from the adapter's start value. A zero-duration startScroll makes the
     * next computeScroll land on it in one step, and motionModel is left unchanged.
     */
    public void scrollHorizontal(long millis) {
        int newX = mScaleAdapter.toPixels(millis - mScaleAdapter.getStartValue());
        int currX = getScrollX();
        int currY = getScrollY();
        int dx = newX - currX;
        int dy = -currY;
        scroller.startScroll(currX, currY, dx, dy, 0);
        if(AndroidUtils.isMainThread()){
            this.invalidate();
        } else {
            this.postInvalidate();
        }
    }

    public void setCurrTime(long time) {
        if (time < mScaleAdapter.getStartValue()
                || time > mScaleAdapter.getEndValue()) {
            return;
        }
        // Only in-range times reach this point; the view jumps without animation and the adapter
        // is synced right away.
        currTime = time;
        scrollToCurrTime();
        mScaleAdapter.syncScaleFactor();
        if(AndroidUtils.isMainThread()){
            this.invalidate();
        } else {
            this.postInvalidate();
        }
    }

    public void smoothScrollTo(long timeInMillis) {
        smoothScrollTo(timeInMillis, 300);
    }

    /**
     * timeInMillis goes to toPixels unchanged, so it must already be an offset from the adapter's
     * start value. motionModel is not touched, so if it is None every animation frame reports
     * onScrollStop rather than onMove.
     */
    public void smoothScrollTo(long timeInMillis, int duration) {
        int newX = mScaleAdapter.toPixels(timeInMillis);
        int currX = getScrollX();
        int currY = getScrollY();
        int dx = newX - currX;
        int dy = -currY;
        scroller.startScroll(currX, currY, dx, dy, duration);
        postInvalidateOnAnimation();
    }

    public void setMaxDurationLimit(long maxDurationLimit) {
        // Rejecting non-positive values keeps the default; the tip is not refreshed here, so
        // updateDurationLimitTip or setScaleAdapter must follow.
        if (maxDurationLimit <= 0) {
            return;
        }
        this.maxDurationLimit = maxDurationLimit;
    }

    private int getTimeBarStatX() {
        return getMeasuredWidth() / 2;
    }

    public void setMaxDurationLimitTip(String maxDurationLimitTip) {
        this.maxDurationLimitTip = maxDurationLimitTip;
    }

    private int toPixelX(long currTime) {
        // Converts the offset from the start value into adapter units, then multiplies by the
        // pixels per unit; for example, 2.5 units at 40 px per unit gives 100.
        return (int)(mScaleAdapter.getPixelsPerScaler() * mScaleAdapter.toUnitValue(currTime - mScaleAdapter.getStartValue()));
    }

    private int getMaxX() {
        // The right scroll bound, used by drag clamping, snap-back, fling limits and
        // getDeviationTime.
        return (int) (mScaleAdapter.getPixelsPerScaler() * this.mScaleAdapter.getCoursePosition());
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public void setupScaleTimeBar(ScaleAdapter scaleTimeAdapter) {
        // The time is read from the old adapter before it is replaced, so the new adapter is shown
        // at the same position if that time is in its range.
        updateScaleTime(scaleTimeAdapter, getDeviationTime());
    }

    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setScrollTime(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    public void setOnBarMoveListener(OnBarMoveListener listener) {
        this.mListener = listener;
    }

    /**
     * onMove fires on drag and fling frames, onScaleChanged after each pinch step, and
     * onScrollStop with the name of the method that detected the stop.
     */
    public interface OnBarMoveListener {
        void onMove(long millis);

        void onScaleChanged();

        /**
         * @param method : computeScroll ,onTouchEvent
         */
        void onScrollStop(long millis, String method);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mScaleAdapter == null){
            return;
        }
        // The colour is reset to white on every draw because the tip code below recolours this
        // shared paint.
        linePaint.setAntiAlias(true);
        if (timeBarStatX == 0) {
            timeBarStatX = getTimeBarStatX();
        }
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(1f);
        if (centerY == 0) {
            centerY = getHeight() / 2;
        }

        if (mScaleAdapter.getItems() != null) {
            ScaleItem maxTimeStamp = null;
            int len = mScaleAdapter.getItems().size();
            float deviation = 0;

            linePaint.setTextSize(textSize);
            linePaint.setStrokeWidth(1f);
            Paint.FontMetrics fontMetrics = linePaint.getFontMetrics();

            // Baseline that centres the text on centerY: half the text height below the centre,
            // minus the descent. Example: top -11, bottom 3 gives centerY + 7 - 3 = centerY + 4.
            float fontY = centerY + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            for (int i = 0; i < len; i++) {
                ScaleItem scaleItem = (ScaleItem) mScaleAdapter.getItems().get(i);
                // Content coordinates: the canvas is already shifted by the scroll offset, which
                // is why the visibility test below compares against getScrollX().
                float xPos = timeBarStatX + mScaleAdapter.getPixelsPerScaler() * scaleItem.getPosition();
                long currentMiillis = mScaleAdapter.getItemStartValue(scaleItem);
                // An item starting exactly at the limit chooses the tip anchor: the next item
                // shifted half a unit back, or this item shifted half a unit forward when it is
                // the last one. The first item past the limit ends the loop, so nothing after it
                // is drawn.
                if (currentMiillis == maxDurationLimit) {
                    if (i + 1 < len) {
                        maxTimeStamp = (ScaleItem) mScaleAdapter.getItems().get(i + 1);
                        deviation = -0.5f;
                    } else if (i + 1 <= len){
                        maxTimeStamp = scaleItem;
                        deviation = 0.5f;
                    }
                } else if (currentMiillis > maxDurationLimit) {
                    break;
                }

                // This check comes after the limit scan, so the tip anchor is still found while
                // labels are hidden.
                if (hideLabels) {//隐藏固定数字
                    continue;
                }

                if (charWidth == 0.0f) {
                    charWidth = linePaint.measureText("a");
                }
                // 只绘制可见范围内的刻度和点
                if ((xPos < getScrollX() - 5 * charWidth) || (xPos > getScrollX() + getWidth() + 5 * charWidth)) {
                    continue;
                }
                // Type 1 items are drawn as dots and type 0 items as text labels.
                if (scaleItem.getType() == 1) {
                    //draw point
                    canvas.drawCircle(xPos, centerY, pointSize, linePaint);
                } else if (scaleItem.getType() == 0){
                    //draw text
                    String timeStr = mScaleAdapter.getItemLabel(scaleItem);
                    if (!TextUtils.isEmpty(timeStr)) {
                        int strlen = timeStr.length();
                        // The label that sits at the limit gets a rounded background in the theme
                        // colour behind it.
                        if (currentMiillis == maxDurationLimit) {
                            backgroundPaint.setColor(getResources().getColor(R.color.main_theme_color));
                            backgroundRect.left = xPos - rectLeftPadding;
                            backgroundRect.top = fontY - rectTopPadding;
                            backgroundRect.right = xPos + rectRightPadding;
                            backgroundRect.bottom = fontY + rectBottomPadding;
                            canvas.drawRoundRect(backgroundRect, 3.62f, 3.62f, backgroundPaint);
                        }

                        // Centring is approximate: the label is shifted left by half its length
                        // times the width of one "a".
                        canvas.drawText(timeStr, 0,
                                strlen, xPos - strlen * charWidth / 2, fontY, linePaint);
                    }

                }
            }

            if (maxTimeStamp != null) {
                // The tip starts at the anchor item's position plus the half-unit shift and is
                // drawn at 60 percent opacity on the label baseline.
                float lastIndexPos = timeBarStatX + mScaleAdapter.getPixelsPerScaler() * (maxTimeStamp.getPosition() + deviation);
                if (!TextUtils.isEmpty(maxDurationLimitTip)) {
                    linePaint.setColor(getResources().getColor(R.color.main_theme_color));
                    linePaint.setAlpha((int) (255 * 0.6));
                    canvas.drawText(maxDurationLimitTip, 0, maxDurationLimitTip.length(),
                            lastIndexPos, fontY, linePaint);
                }
            }
        }
    }

    /**
     * Gesture phases: Zoom blocks dragging, while ComputeScroll and FlingScroll mark Scroller
     * animations that computeScroll resets to None when they finish.
     */
    enum MotionModel {
        None,
        Down,
        Zoom,
        Move,
        ComputeScroll,

        FlingScroll,
    }

}
