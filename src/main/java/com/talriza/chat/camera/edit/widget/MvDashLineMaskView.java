/*
 * Turns one- and two-finger touches into a center point in normalized units (0 to 1 of the view's
 * width and height) and a scale factor, and reports each change to a TouchListener along with the
 * rotation field. onTouchEvent sends each action to a handler. Down and pointer-up record a
 * baseline point, center and scale, and each move applies its total offset or pinch ratio to that
 * baseline. Outside cut-video mode the center is clamped and snapped to dashLineCenter. While
 * dragging near the guide, onDraw draws a dashed line through the view's middle and sends a
 * throttled vibration.
 */
package com.talriza.chat.camera.edit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.talriza.chat.R;

/**
 * It is used to display dash line mask.
 */
public final class MvDashLineMaskView extends FrameLayout {
    private final static String TAG = "MvDashLineMaskView";
    /**
     * Snap target in normalized units. It is 0.5 normally, a cut-video drag switches it to 1.0,
     * and a non-cut drag puts it back; both near checks compare the center against it.
     */
    private float dashLineCenter = 0.5f;

    private boolean mvCutVideo;
    private TouchListener touchListener;
    /**
     * Lower scale bound read by checkScaleLimit and initDefaultScale; only the drag branch of
     * handleActionMove changes it, to 0.2 or 1.0 depending on the cut-video flag.
     */
    private float minScale = 0.2f;
    /**
     * Anchor of the current one-finger gesture in view pixels; the click test and move offsets are
     * measured from it, and pointer-up moves it to the finger that stays down.
     */
    private PointF downPoint = new PointF();
    /**
     * Baselines captured on down and pointer-up; each move computes the center and scale from
     * these, so a result depends only on the total offset since the baseline, not on earlier
     * moves.
     */
    private float lastDownScale = 1.0f;
    /**
     * Finger spacing when the second pointer landed; it is zero until then, which keeps
     * isScaleEvent false so the pinch ratio never divides by zero.
     */
    private float downDistance;
    private float scale = 1.0f;
    private float centerX = dashLineCenter;
    private float centerY = dashLineCenter;
    private float lastCenterX = dashLineCenter;
    private float lastCenterY = dashLineCenter;
    private long lastVibrateTime;
    private float rotation;
    private Paint dashPaint = new Paint();
    private final Path linePath = new Path();
    private ActionMode mode = ActionMode.None;
    private Vibrator vibrator;
    /**
     * Last position of the single moving finger; when a second finger lands, its distance to this
     * point becomes downDistance.
     */
    private PointF touchPoint = new PointF();
    /**
     * Pixel distance from the guide inside which the center snaps and the guide line is drawn.
     */
    private float nearThreshold;


    public MvDashLineMaskView(Context context) {
        this(context, null);
    }

    public MvDashLineMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MvDashLineMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        nearThreshold = getResources().getDimensionPixelSize(R.dimen.mv_dash_line_near_distance);
        float width = getResources().getDimension(R.dimen.mv_dash_line_length);
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStrokeWidth(getResources().getDimension(R.dimen.mv_dash_line_width));
        dashPaint.setStyle(Paint.Style.STROKE);
        // Dash and gap share one length from resources, so the line alternates equal on and off
        // segments.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{width, width}, 0));
        // FrameLayout skips onDraw unless this flag is cleared, and the guide lines are drawn
        // there.
        setWillNotDraw(false);
    }

    /**
     * Builds one path for both guides so a single drawPath paints them. A centerY near the guide
     * adds the line across mid-height, and a centerX near it adds the line down mid-width. Returns
     * true if either line was added, which onDraw uses to trigger the haptic pulse.
     */
    private boolean drawDashLines(Canvas canvas) {
        linePath.reset();
        boolean isNear = false;
        if (isNearVerticalDashLine()) {
            linePath.moveTo(0, (getHeight() / 2.0f));
            linePath.lineTo(getWidth(), (getHeight() / 2.0f));
            isNear = true;
        }
        if (isNearHorizontalDashLine()) {
            linePath.moveTo((getWidth() / 2.0f), 0);
            linePath.lineTo((getWidth() / 2.0f), getHeight());
            isNear = true;
        }
        if (!linePath.isEmpty()) canvas.drawPath(linePath, dashPaint);
        return isNear;
    }

    /**
     * When user start to touch screen.
     *
     * @param event the MotionEvent.
     */
    private void onActionDown(MotionEvent event) {
        downPoint.x = event.getX();
        downPoint.y = event.getY();
        lastDownScale = scale;
        lastCenterX = centerX;
        lastCenterY = centerY;
        // Starts as Click; handleActionMove switches to Drag once the finger passes the 16 px
        // slop.
        mode = ActionMode.Click;
        touchPoint.x = downPoint.x;
        touchPoint.y = downPoint.y;
        // Pulse at touch start, subject to the 250 ms throttle in canVibrate.
        vibrate(50);
        invalidate();
        if (touchListener != null) touchListener.onTouchStart();
    }

    /**
     * When user put other fingers on screen.
     *
     * @param event the MotionEvent.
     */
    private void onActionPointerDown(MotionEvent event) {
        mode = ActionMode.Scale;
        // Pinch baseline: the distance from the last single-finger position to the finger that
        // just landed, which getActionIndex picks out.
        downDistance = getDistance(new PointF(touchPoint.x, touchPoint.y), new PointF(event.getX(event.getActionIndex()), event.getY(event.getActionIndex())));
        invalidate();
    }

    /**
     * When one finger is in the air.
     *
     * @param event the MotionEvent.
     */
    private void onActionPointerUp(MotionEvent event) {
        // The remaining finger becomes the new anchor: if pointer id 0 lifts, index 1 is read, and
        // if id 1 lifts, index 0 is read; for other ids the anchor stays. Resetting the baselines
        // here lets a following one-finger drag continue from the current transform without a
        // jump.
        if (event.getPointerId(event.getActionIndex()) == 0) {
            downPoint.x = event.getX(1);
            downPoint.y = event.getY(1);
        } else if (1 == event.getPointerId(event.getActionIndex())) {
            downPoint.x = event.getX(0);
            downPoint.y = event.getY(0);
        }
        lastDownScale = scale;
        lastCenterX = centerX;
        lastCenterY = centerY;
        mode = ActionMode.Click;
        touchPoint.x = downPoint.x;
        touchPoint.y = downPoint.y;
        invalidate();
    }

    /**
     * When all fingers are in the air.
     *
     * @param event the MotionEvent.
     */
    private void onActionUp(MotionEvent event) {
        mode = ActionMode.None;
        invalidate();
        if (touchListener != null) touchListener.onTouchEnd();
    }

    /**
     * Sends a one-shot pulse of the given length unless one was sent in the last 250 ms. The
     * Vibrator is fetched lazily and cached, and API 26+ uses a VibrationEffect with the default
     * amplitude. Any exception is logged and dropped, and lastVibrateTime only advances after a
     * call that succeeds.
     */
    private void vibrate(long milliseconds) {
        if (!canVibrate()) {
            return;
        }
        if (vibrator == null) {
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator == null) {
            return;
        }
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(milliseconds);
            }
            lastVibrateTime = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e(TAG, "vibrate error " + e);
        }
    }


    /**
     * Calculate the distance of two points.
     *
     * @param point1 PointF first point.
     * @param point2 PointF second point.
     * @return float.
     */
    public final float getDistance(PointF point1, PointF point2) {
        // If either point is null the result is 0, which isScaleEvent treats as no pinch baseline.
        if (point1 == null || point2 == null) {
            return 0;
        }
        float moveX = point1.x - point2.x;
        float moveY = point1.y - point2.y;
        return (float) (Math.sqrt(moveX * moveX + moveY * moveY));
    }

    /**
     * Handle drag event and scale event.
     *
     * @param event the MotionEvent.
     */
    public final void handleActionMove(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            // Within 16 px of the anchor nothing moves, so jitter during a tap leaves the
            // transform unchanged.
            if (isClick(event)) {
                return;
            }
            float moveX = event.getX() - downPoint.x;
            float moveY = event.getY() - downPoint.y;
            // The pixel offset becomes a fraction of the view size: with width 1000 and
            // lastCenterX 0.5, a 100 px move to the right gives 0.6.
            float resultCenterX = lastCenterX + (moveX / getWidth());
            float resultCenterY = lastCenterY + (moveY / getHeight());
            // Cut-video mode does no clamping. It moves the guide to 1.0 and raises the minimum
            // scale to 1.0. Both values stay set until a non-cut drag puts them back.
            if (mvCutVideo) {
                centerX = resultCenterX;
                centerY = resultCenterY;
                dashLineCenter = 1.0f;
                minScale = 1.0f;
            } else {
                minScale = 0.2f;
                dashLineCenter = 0.5f;
                // Clamp to [0, 1], then snap. With width 1000 and nearThreshold 20, a centerX of
                // 0.515 is 15 px from 0.5 and becomes exactly 0.5.
                centerX = checkCenterPointLimit(resultCenterX);
                centerY = checkCenterPointLimit(resultCenterY);
                if (isNearHorizontalDashLine()) centerX = dashLineCenter;
                if (isNearVerticalDashLine()) centerY = dashLineCenter;
            }
            if (touchListener != null) {
                touchListener.onTransformChanged(centerX, centerY, scale, rotation);
            }
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            invalidate();
        }
        // This is a separate check, and the one-finger branch above does not run for two pointers,
        // so a two-finger move only scales and leaves the center as it was.
        if (isScaleEvent(event)) {
            mode = ActionMode.Scale;
            PointF endPoint = new PointF(event.getX(0), event.getY(0));
            PointF endPoint1 = new PointF(event.getX(1), event.getY(1));
            float moveDistance = getDistance(endPoint, endPoint1);
            // Scale is relative to the spacing at pinch start: lastDownScale 1.0, downDistance 200
            // and a current spacing of 300 give 1.5, which is then limited to [minScale, 4].
            float resultScale = lastDownScale * (moveDistance / downDistance);
            if (mvCutVideo) {
                scale = checkScaleLimit(resultScale);
                // In cut-video mode the result never goes below 1.0, even while minScale is still
                // 0.2 because no cut-mode drag has run yet.
                scale = Math.max(scale, 1.0f);
            } else {
                scale = checkScaleLimit(resultScale);
            }
            if (touchListener != null) {
                touchListener.onTransformChanged(centerX, centerY, scale, rotation);
            }
        }
    }

    /**
     * Init the default center point
     *
     * @param centerX float.
     * @param centerY float.
     * @return MvDashLineMaskView this.
     */
    public MvDashLineMaskView initCenterPoint(float centerX, float centerY) {
        // Values outside [0, 1] by more than 0.0001 are logged and ignored, leaving the current
        // center; the method returns this for chaining either way.
        if ((centerX - 1 > 0.0001f) || (centerX - 0 < -0.0001f) || (centerY - 1 > 0.0001f) || (centerY - 0 < -0.0001f)) {
            Log.e(TAG, "Argument error, centerX=" + centerX + ", centerY=" + centerY + " must be in rang [0, 1]!");
            return this;
        }
        this.centerX = centerX;
        this.centerY = centerY;
        return this;
    }

    /**
     * Init the default scale.
     *
     * @param scale float.
     * @return MvDashLineMaskView this.
     */
    public MvDashLineMaskView initDefaultScale(float scale) {
        // Accepts [minScale, 4] with the same tolerance. minScale is read at call time, so it is
        // 0.2 unless a cut-video drag has raised it.
        if ((scale - 4 > 0.0001f) || (scale - minScale < -0.0001f)) {
            Log.e(TAG, "Argument error, scale=" + scale + " isn't in rang [0.01, 10]!");
            return this;
        }
        this.scale = scale;
        return this;
    }

    /**
     * Whether trigger a click event.
     *
     * @param event the MotionEvent.
     * @return boolean
     */
    public final boolean isClick(MotionEvent event) {
        // Slop is 16 px on either axis, measured from the anchor rather than from the last move,
        // so coming back within 16 px of the anchor returns the mode to Click and hides the
        // guides.
        if (Math.abs(event.getX() - downPoint.x) >= 16 || Math.abs(event.getY() - downPoint.y) >= 16) {
            mode = ActionMode.Drag;
            return false;
        }
        mode = ActionMode.Click;
        return true;
    }

    /**
     * Check the center point limit, make sure it won't be bigger then 1 and won't be less than 0.
     *
     * @param value float.
     * @return float.
     */
    public final float checkCenterPointLimit(float value) {
        // Because of the 0.0001 tolerance, values just past a bound pass through unchanged; only
        // values beyond the tolerance are replaced by the bound.
        if (value - 1 > 0.0001f) {
            value = 1.0f;
        }
        if (value - 0 < -0.0001f) {
            value = 0.0f;
        }
        return value;
    }

    /**
     * Check the scale whether will be bigger then max value and less than min value.
     *
     * @param value float.
     * @return float.
     */
    public final float checkScaleLimit(float value) {
        if (value - 4 > 0.0001f) {
            return 4.0f;
        }
        if (value - minScale < -0.0001f) {
            return minScale;
        }
        return value;
    }

    public final float getCenterX() {
        return centerX;
    }

    public final float getCenterY() {
        return centerY;
    }

    public final float getScale() {
        return scale;
    }

    public boolean isMvCutVideo() {
        return mvCutVideo;
    }

    /**
     * Whether the centerX is nearby dash line center.
     *
     * @return boolean
     */
    public final boolean isNearHorizontalDashLine() {
        // The normalized gap is converted back to pixels, so the snap zone has the same on-screen
        // size at any view width.
        return Math.abs(dashLineCenter - centerX) * getWidth() < nearThreshold;
    }

    /**
     * Whether the centerY is nearby dash line center.
     *
     * @return boolean
     */
    public final boolean isNearVerticalDashLine() {
        return Math.abs(dashLineCenter - centerY) * getHeight() < nearThreshold;
    }


    /**
     * Verify two point event or not.
     *
     * @param event MotionEvent.
     * @return boolean.
     */
    public final boolean isScaleEvent(MotionEvent event) {
        return (event.getPointerCount() == 2 && downDistance > 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) return;
        // Guides and their haptic pulse appear only while dragging; Click, Scale and None draw
        // nothing extra.
        if (mode == ActionMode.Drag && drawDashLines(canvas)) {
            vibrate(50);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // Returns true for every non-null event so this view keeps receiving the rest of the
        // gesture; CANCEL ends the gesture the same way UP does.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onActionPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onActionPointerUp(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onActionUp(event);
                break;
            default:
                break;
        }
        return true;
    }

    public final void removeMvDashLineMaskViewTouchListener() {
        if (touchListener != null) {
            touchListener = null;
        }
    }

    public void setMvCutVideo(boolean mvCutVideo) {
        this.mvCutVideo = mvCutVideo;
    }

    public final void addMvDashLineMaskViewTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * Updating the central point
     *
     * @param centerX
     * @param centerY
     */
    public void updateCenterPoint(float centerX, float centerY) {
        // Unlike initCenterPoint, this has no range check and triggers no redraw or listener call.
        this.centerX = centerX;
        this.centerY = centerY;
    }

    private boolean canVibrate() {
        // lastVibrateTime starts at 0, so the first pulse passes; abs also counts a clock set
        // backwards as elapsed time.
        long vibrateTime = System.currentTimeMillis() - lastVibrateTime;
        return Math.abs(vibrateTime) > 250;
    }

    public interface TouchListener {
        /**
         * degreesAngle receives the rotation field.
         */
        void onTransformChanged(float centerX, float centerY, float scaleValue, float degreesAngle);

        void onTouchStart();

        void onTouchEnd();
    }

    public enum ActionMode {
        /**
         * Drag turns on the guide lines in onDraw; Scale is set by a second finger and by pinch
         * moves; None is set after the last finger lifts.
         */
        Click, Drag, Scale, None
    }
}
