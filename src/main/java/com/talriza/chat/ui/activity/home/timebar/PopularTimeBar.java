/*
 * Provides an ExoPlayer TimeBar view that draws a rounded track with buffered and played segments
 * plus a scrubber thumb, and lets the user drag to seek. The player pushes state through
 * setPosition, setBufferedPosition and setDuration. Each of these calls updateBars, which rebuilds
 * the played and buffered rectangles from progressBarRect; onLayout sizes that rectangle, so
 * nothing is placed correctly before layout. Dragging moves playedBarRect.right directly, converts
 * it back into scrubPosition, and notifies OnScrubListeners at start and stop. Ad data, key
 * presses and accessibility scroll actions are accepted but never move the position.
 */
package com.talriza.chat.ui.activity.home.timebar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.TimeBar;
import com.talriza.chat.R;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;

public class PopularTimeBar extends View implements TimeBar {

    /**
     * ARGB colour used for ad markers unless a theme attribute overrides it.
     */
    public static final int DEFAULT_AD_MARKER_COLOR = -1291845888;
    public static final int DEFAULT_BAR_HEIGHT_DP = 1;
    public static final int DEFAULT_TOUCH_TARGET_HEIGHT_DP = 26;
    public static final int DEFAULT_AD_MARKER_WIDTH_DP = 4;
    public static final int DEFAULT_SCRUBBER_ENABLED_SIZE_DP = 6;
    public static final int DEFAULT_SCRUBBER_DISABLED_SIZE_DP = 0;
    /**
     * Thumb diameter while scrubbing or focused; enabled and disabled sizes apply otherwise.
     */
    public static final int DEFAULT_SCRUBBER_DRAGGED_SIZE_DP = 8;
    /**
     * Becomes barGapHeight, the extra thickness given to the buffered and played segments while
     * scrubbing or focused.
     */
    public static final int DEFAULT_SCRUBBER_ADD_HEIGHT_DP = 1;
    /**
     * Opaque white; the scrubber, buffered and unplayed colours are derived from it unless themed.
     */
    public static final int DEFAULT_PLAYED_COLOR = 0xFFFFFFFF;

    private final Paint playedPaint;
    private final Paint bufferedPaint;
    private final Paint unplayedPaint;
    private final Paint adMarkerPaint;
    private final Paint scrubberPaint;
    private final Paint playedAdMarkerPaint;
    /**
     * The touch target: inside the horizontal padding and touchTargetHeight tall, centred
     * vertically. Touches start a scrub only inside it.
     */
    private final Rect bounds;
    /**
     * The full track, inset from bounds by scrubberPadding at each end so a drawable thumb stays
     * inside the view at 0 and at the end.
     */
    private final Rect progressBarRect;
    private final Rect bufferedBarRect;
    /**
     * Shares its left edge with progressBarRect. Its right edge is the thumb's x, set by
     * updateBars or, while dragging, by setScrubberX.
     */
    private final Rect playedBarRect;
    private final int barHeight;
    private final int touchTargetHeight;
    private final int adMarkerWidth;
    private final int scrubberEnabledSize;
    private final int scrubberDisabledSize;
    private final int scrubberDraggedSize;
    private final int barGapHeight;
    private final int scrubberPadding;
    private final Drawable scrubberDrawable;
    private final StringBuilder formatBuilder;
    private final Formatter formatter;
    private final CopyOnWriteArraySet<OnScrubListener> listeners;
    /**
     * Pixel radius for all rounded track segments. Whenever attrs is non-null it is replaced by
     * the themed value, which defaults to the bar height.
     */
    private int cornerRadius = 10;
    /**
     * Separate from View enabled, so scrubbing can be blocked while the thumb keeps its enabled
     * size.
     */
    private boolean scrubEnabled = true;

    /**
     * Reused on each touch event to avoid allocating per event.
     */
    private final int[] screenLocation;
    private final Point touchPoint;
    /**
     * A negative y offset from the view's top. A finger dragged above it moves the thumb at a
     * reduced rate for fine seeking.
     */
    private final int dragThresholdY;

    private long duration;
    private long position;
    /**
     * The position under the thumb while dragging; updateBars draws it instead of position until
     * scrubbing ends.
     */
    private long scrubPosition;
    private long bufferedPosition;
    /**
     * Only one of keyCountIncrement and keyTimeIncrement is in effect; the setters mark the other
     * as -1 or C.TIME_UNSET.
     */
    private int keyCountIncrement;
    private long keyTimeIncrement;
    private boolean scrubbing;
    /**
     * The last x taken while the finger was below dragThresholdY; fine dragging moves relative to
     * it.
     */
    private int lastTouchX;

    public PopularTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new Rect();
        progressBarRect = new Rect();
        bufferedBarRect = new Rect();
        playedBarRect = new Rect();
        playedPaint = new Paint();
        bufferedPaint = new Paint();
        unplayedPaint = new Paint();
        adMarkerPaint = new Paint();
        scrubberPaint = new Paint();
        playedAdMarkerPaint = new Paint();

        playedPaint.setAntiAlias(true);
        bufferedPaint.setAntiAlias(true);
        unplayedPaint.setAntiAlias(true);
        adMarkerPaint.setAntiAlias(true);
        scrubberPaint.setAntiAlias(true);
        playedAdMarkerPaint.setAntiAlias(true);
        listeners = new CopyOnWriteArraySet<>();
        screenLocation = new int[2];
        touchPoint = new Point();

        Resources res = context.getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        // Works out to -50 * density + 0.5, truncated toward zero. For example, density 2 gives
        // -99.5, which becomes -99 px.
        dragThresholdY = dpToPx(displayMetrics, -50);
        // Calculate the dimensions and paints for drawn elements.
        int defaultBarHeight = dpToPx(displayMetrics, DEFAULT_BAR_HEIGHT_DP);
        int defaultTouchTargetHeight = dpToPx(displayMetrics, DEFAULT_TOUCH_TARGET_HEIGHT_DP);
        int defaultAdMarkerWidth = dpToPx(displayMetrics, DEFAULT_AD_MARKER_WIDTH_DP);
        int defaultScrubberEnabledSize = dpToPx(displayMetrics, DEFAULT_SCRUBBER_ENABLED_SIZE_DP);
        int defaultScrubberDisabledSize = dpToPx(displayMetrics, DEFAULT_SCRUBBER_DISABLED_SIZE_DP);
        int defaultScrubberDraggedSize = dpToPx(displayMetrics, DEFAULT_SCRUBBER_DRAGGED_SIZE_DP);
        int defaultScrubberAddHeight = dpToPx(displayMetrics, DEFAULT_SCRUBBER_ADD_HEIGHT_DP);
        int playedColor = DEFAULT_PLAYED_COLOR;
        // These defaults come from the default played colour and are recomputed below from the
        // themed played colour when attrs exist.
        int scrubberColor = getDefaultScrubberColor(playedColor);
        int bufferedColor = getDefaultBufferedColor(playedColor);
        int unplayedColor = getDefaultUnplayedColor(playedColor);
        int adMarkerColor = DEFAULT_AD_MARKER_COLOR;
        int playedAdMarkerColor = getDefaultPlayedAdMarkerColor(adMarkerColor);
        Drawable scrubberDrawable = null;
        if (attrs != null) {
            Resources.Theme theme = context.getTheme();
            TypedArray a = theme.obtainStyledAttributes(
                    attrs, R.styleable.PopularTimeBar, 0, 0);
            try {
                scrubberDrawable = a.getDrawable(R.styleable.PopularTimeBar_pt_scrubber_drawable);
                if (scrubberDrawable != null) {
                    setupThumbDrawable(scrubberDrawable);
                    // The touch target is at least as tall as the drawable's minimum height.
                    defaultTouchTargetHeight = Math.max(scrubberDrawable.getMinimumHeight(),
                            defaultTouchTargetHeight);
                }
                cornerRadius = a.getDimensionPixelSize(R.styleable.PopularTimeBar_pt_corner_radius, defaultBarHeight);
                barHeight = a.getDimensionPixelSize(R.styleable.PopularTimeBar_pt_bar_height, defaultBarHeight);
                touchTargetHeight =
                        a.getDimensionPixelSize(R.styleable.PopularTimeBar_pt_touch_target_height, defaultTouchTargetHeight);
                adMarkerWidth =
                        a.getDimensionPixelSize(R.styleable.PopularTimeBar_pt_ad_marker_width, defaultAdMarkerWidth);
                scrubberEnabledSize =
                        a.getDimensionPixelSize(R.styleable.PopularTimeBar_pt_scrubber_enabled_size, defaultScrubberEnabledSize);
                scrubberDisabledSize =
                        a.getDimensionPixelSize(R.styleable.PopularTimeBar_pt_scrubber_disabled_size, defaultScrubberDisabledSize);
                scrubberDraggedSize =
                        a.getDimensionPixelSize(R.styleable.PopularTimeBar_pt_scrubber_dragged_size, defaultScrubberDraggedSize);
                barGapHeight =
                        a.getDimensionPixelSize(R.styleable.PopularTimeBar_pt_scrubber_add_height, defaultScrubberAddHeight);

                // Colours are read with getInt, so each attribute must hold a plain colour value.
                playedColor = a.getInt(R.styleable.PopularTimeBar_pt_played_color, playedColor);
                scrubberColor = a.getInt(R.styleable.PopularTimeBar_pt_scrubber_color, getDefaultScrubberColor(playedColor));
                bufferedColor = a.getInt(R.styleable.PopularTimeBar_pt_buffered_color, getDefaultBufferedColor(playedColor));
                unplayedColor = a.getInt(R.styleable.PopularTimeBar_pt_unplayed_color, getDefaultUnplayedColor(playedColor));
                adMarkerColor = a.getInt(R.styleable.PopularTimeBar_pt_ad_marker_color, adMarkerColor);
                playedAdMarkerColor = a.getInt(R.styleable.PopularTimeBar_pt_played_ad_marker_color, getDefaultPlayedAdMarkerColor(adMarkerColor));

                playedPaint.setColor(playedColor);
                scrubberPaint.setColor(scrubberColor);
                bufferedPaint.setColor(bufferedColor);
                unplayedPaint.setColor(unplayedColor);
                adMarkerPaint.setColor(adMarkerColor);
                playedAdMarkerPaint.setColor(playedAdMarkerColor);
            } finally {
                // The TypedArray is recycled even if a read throws.
                a.recycle();
            }
        } else {
            barHeight = defaultBarHeight;
            touchTargetHeight = defaultTouchTargetHeight;
            adMarkerWidth = defaultAdMarkerWidth;
            scrubberEnabledSize = defaultScrubberEnabledSize;
            scrubberDisabledSize = defaultScrubberDisabledSize;
            scrubberDraggedSize = defaultScrubberDraggedSize;
            barGapHeight = defaultScrubberAddHeight;
            playedPaint.setColor(playedColor);
            scrubberPaint.setColor(scrubberColor);
            bufferedPaint.setColor(bufferedColor);
            unplayedPaint.setColor(unplayedColor);
            adMarkerPaint.setColor(adMarkerColor);
        }
        this.scrubberDrawable = scrubberDrawable;
        if (scrubberDrawable != null) {
            // Half the drawable width, rounded up. For example, a width of 13 gives 7, so the
            // thumb centre at either end of the track keeps the drawable inside bounds.
            scrubberPadding = (scrubberDrawable.getMinimumWidth() + 1) / 2;
        } else {
            scrubberPadding = 0;
        }
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        // C.TIME_UNSET is negative, so touch and accessibility handling, which check for duration
        // <= 0, stay inactive until setDuration gives a real value.
        duration = C.TIME_UNSET;
        keyTimeIncrement = C.TIME_UNSET;
        // By default a key step is a twentieth of the duration; see getPositionIncrement.
        keyCountIncrement = 20;
        setFocusable(true);
    }

    /**
     * Ignores the player; all state arrives through the TimeBar setters.
     */
    public void setPlayer(Player player) {

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling mid-drag ends the scrub as canceled, so listeners still receive onScrubStop.
        if (scrubbing && !enabled) {
            stopScrubbing(true);
        }
    }

    public void setMyEnabled(boolean scrubEnabled) {
        this.scrubEnabled = scrubEnabled;
        if (scrubbing && !scrubEnabled) {
            stopScrubbing(true);
        }
    }

    public void setKeyTimeIncrement(long time) {
        // -1 marks the count mode as unused now that a fixed time step is set.
        this.keyCountIncrement = -1;
        this.keyTimeIncrement = time;
    }

    public void setKeyCountIncrement(int count) {
        this.keyCountIncrement = count;
        this.keyTimeIncrement = C.TIME_UNSET;
    }

    @Override
    public void setPosition(long position) {
        this.position = position;
        // getProgressText returns an empty string, so the content description is always empty.
        setContentDescription(getProgressText());
        updateBars();
    }

    @Override
    public void setBufferedPosition(long bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
        updateBars();
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
        // With the duration unknown the thumb can no longer be mapped to a time, so an active drag
        // is canceled.
        if (scrubbing && duration == C.TIME_UNSET) {
            stopScrubbing(true);
        }
        updateBars();
    }

    @Override
    public void setAdGroupTimesMs(
            long[] adGroupTimesMs, boolean[] playedAdGroups, int adGroupCount) {
        // Ad positions are dropped; the call only redraws the bars.
        updateBars();
    }

    @Override
    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnScrubListener listener) {
        listeners.remove(listener);
    }

    @Override
    public long getPreferredUpdateDelay() {
        return 0L;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateDrawableState();
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (scrubberDrawable != null) {
            scrubberDrawable.jumpToCurrentState();
        }
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        if (scrubberDrawable != null) {
            // setDrawableLayoutDirection always returns true, so any direction change redraws when
            // a drawable thumb exists.
            if (setDrawableLayoutDirection(scrubberDrawable, layoutDirection)) {
                invalidate();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        drawTrack(canvas);
        drawThumb(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the touch target height when unconstrained and min(touchTargetHeight,
        // size) under AT_MOST; an EXACTLY size is taken as given. For example, AT_MOST 100 with a
        // 52 px target gives 52.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.UNSPECIFIED) {
            height = touchTargetHeight;
        } else if (mode != MeasureSpec.EXACTLY) {
            height = Math.min(touchTargetHeight, height);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        // Measures again if the drawable's state changed during this pass.
        if (updateDrawableState()) {
            // The scrubber drawable's state changed.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Centres the touch target in the view. For example, height 60 and target 52 give barY 4;
        // with barHeight 2, the bar starts 25 px lower, at y 29.
        int barY = (height - touchTargetHeight) / 2;
        int progressBarHeight = (touchTargetHeight - barHeight) / 2;
        int progressBarTop = barY + progressBarHeight;
        bounds.set(getPaddingLeft(), barY, width - getPaddingRight(), barY + touchTargetHeight);
        progressBarRect.set(
                bounds.left + scrubberPadding,
                progressBarTop,
                bounds.right - scrubberPadding,
                progressBarTop + barHeight);
        // Played and buffered widths depend on the new track width, so they are rebuilt after
        // every layout.
        updateBars();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false so the event can go elsewhere when touch is disabled, the duration is
        // unknown or zero, or scrubbing is switched off.
        if (!isEnabled() || duration <= 0 || !scrubEnabled) {
            return false;
        }

        // Coordinates come from raw screen positions minus the view's own screen location, giving
        // view-relative values.
        Point touchPosition = getTouchPosition(event);
        int touchX = touchPosition.x;
        int touchY = touchPosition.y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press starts a scrub only inside bounds; elsewhere the event is not consumed.
                if (isInTouchTarget(touchX, touchY)) {
                    // The thumb moves before startScrubbing, so onScrubStart receives the position
                    // under the finger.
                    setScrubberX(touchX);
                    startScrubbing();
                    // Update scrubbing position if the scrubber has moved.
                    scrubPosition = getScrubberPosition();
                    updateBars();
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrubbing) {
                    // For example, with lastTouchX 300 and the finger at 390, the thumb goes to
                    // 330. lastTouchX is not updated here, so the offset always counts from the
                    // last point below the threshold.
                    if (touchY < dragThresholdY) {
                        // Finger well above the bar: the scrubber follows at a third of its movement.
                        setScrubberX(lastTouchX + (touchX - lastTouchX) / 3);
                    } else {
                        lastTouchX = touchX;
                        setScrubberX(touchX);
                    }
                    // Update scrubbing position if the scrubber has moved.
                    scrubPosition = getScrubberPosition();
                    updateBars();
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrubbing) {
                    // ACTION_UP reports a normal stop; ACTION_CANCEL reports canceled.
                    stopScrubbing(event.getAction() == MotionEvent.ACTION_CANCEL);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SELECTED) {
            event.getText().add(getProgressText());
        }
        // Reports the view as a SeekBar so accessibility services treat it as a slider.
        event.setClassName("android.widget.SeekBar");
    }

    @Override
    @TargetApi(21)
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName("android.widget.SeekBar");
        info.setContentDescription(getProgressText());
        // Scroll actions are offered only when the duration is known and positive.
        if (duration <= 0) {
            return;
        }
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
    }

    @Override
    @TargetApi(16)
    public boolean performAccessibilityAction(int action, Bundle args) {
        if (super.performAccessibilityAction(action, args)) {
            return true;
        }
        if (duration <= 0) {
            return false;
        }
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD
                || action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
            // The scroll actions only announce the view; the position does not change.
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isEnabled() || !scrubEnabled) {
            return super.onKeyDown(keyCode, event);
        }
        // The increment is computed but not used for seeking.
        getPositionIncrement();
        switch (keyCode) {
            // Only enter and D-pad centre are considered. They are consumed only while a touch
            // scrub is active; every other case falls to the default handling.
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        if (scrubbing) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private String getProgressText() {
        return "";
    }

    private Point getTouchPosition(MotionEvent event) {
        // The returned Point is the shared touchPoint, so callers must read it before the next
        // call.
        getLocationOnScreen(screenLocation);
        touchPoint.set((int) event.getRawX() - screenLocation[0], (int) event.getRawY() - screenLocation[1]);
        return touchPoint;
    }

    /**
     * In count mode the step is duration / keyCountIncrement; for example, 60000 ms and 20 give
     * 3000 ms. An unknown duration gives 0. keyCountIncrement must be non-zero when no time step
     * is set.
     */
    private long getPositionIncrement() {
        return keyTimeIncrement == C.TIME_UNSET
                ? (duration == C.TIME_UNSET ? 0 : (duration / keyCountIncrement)) : keyTimeIncrement;
    }

    private long getScrubberPosition() {
        // Before layout, or with the duration unknown, the thumb maps to 0.
        if (progressBarRect.width() <= 0 || duration == C.TIME_UNSET) {
            return 0;
        }
        // This is the inverse of updateBars. For example, a track of 400 px with 100 px played and
        // a duration of 60000 gives 15000. The product is computed as a long.
        return (playedBarRect.width() * duration) / progressBarRect.width();
    }

    private void setScrubberX(float x) {
        // x is clamped to the track; for example, a finger past the right edge pins the thumb at
        // progressBarRect.right.
        playedBarRect.right = constrainValue((int) x, progressBarRect.left, progressBarRect.right);
    }

    private void startScrubbing() {
        scrubbing = true;
        setPressed(true);
        ViewParent parent = getParent();
        if (parent != null) {
            // Stops a scrolling parent from taking over the horizontal drag.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        for (OnScrubListener listener : listeners) {
            listener.onScrubStart(this, getScrubberPosition());
        }
    }

    private void stopScrubbing(boolean canceled) {
        // scrubbing is cleared before listeners run, so later updateBars calls draw position
        // again, not scrubPosition.
        scrubbing = false;
        setPressed(false);
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        invalidate();
        for (OnScrubListener listener : listeners) {
            // Listeners receive the final thumb position and whether the drag was canceled.
            listener.onScrubStop(this, getScrubberPosition(), canceled);
        }
    }

    private void drawTrack(Canvas canvas) {
        int barHeight = progressBarRect.height();
        int barTop = progressBarRect.centerY() - barHeight / 2;
        int barBottom = barTop + barHeight;
        float x = cornerRadius;
        float y = cornerRadius;
        int left = bufferedBarRect.left;
        int right = bufferedBarRect.right;
        // progressLeft is the furthest of the track start, the buffered end and the played end. An
        // unplayed background is drawn only if some track lies beyond it.
        int progressLeft = Math.max(Math.max(progressBarRect.left, right), playedBarRect.right);
        if (progressLeft < progressBarRect.right) {
            // The unplayed colour spans the whole track; the buffered and played segments are then
            // painted over it in that order.
            canvas.drawRoundRect(left, barTop, progressBarRect.right, barBottom, x, y, unplayedPaint);
        }
        // While scrubbing or focused the buffered and played segments grow by barGapHeight, split
        // above and below. For example, a gap of 3 adds 1 px to each side because of integer
        // division.
        int gapHeight = scrubbing || isFocused() ? barGapHeight : 0;
        int bufferedTop = barTop - (gapHeight / 2);
        int bufferedBottom = barBottom + (gapHeight / 2);
        // The buffered segment starts where the played segment ends, so the two never overlap.
        left = Math.max(left, playedBarRect.right);
        if (right > left) {
            canvas.drawRoundRect(left, bufferedTop, right, bufferedBottom, x, y, bufferedPaint);
        }
        if (playedBarRect.width() > 0) {
            canvas.drawRoundRect(
                    playedBarRect.left, bufferedTop, playedBarRect.right, bufferedBottom, x, y, playedPaint);
        }
    }

    private void drawThumb(Canvas canvas) {
        // The thumb centre is kept between the played start and the track end.
        int scrubberCenterX = constrainValue(playedBarRect.right,playedBarRect.left, progressBarRect.right);
        int scrubberCenterY = playedBarRect.centerY();
        if (scrubberDrawable == null) {
            // The default disabled size is 0 dp, so a disabled bar without a drawable shows no
            // thumb. The circle radius is half the size.
            int scrubberSize = scrubbing || isFocused()
                    ? scrubberDraggedSize
                    : (isEnabled() ? scrubberEnabledSize : scrubberDisabledSize);
            canvas.drawCircle(scrubberCenterX, scrubberCenterY, scrubberSize / 2, scrubberPaint);
        } else {
            int scrubberDrawableWidth = scrubberDrawable.getIntrinsicWidth();
            int scrubberDrawableHeight = scrubberDrawable.getIntrinsicHeight();
            // The drawable keeps its intrinsic size and is centred on the thumb point.
            scrubberDrawable.setBounds(
                    scrubberCenterX - scrubberDrawableWidth / 2,
                    scrubberCenterY - scrubberDrawableHeight / 2,
                    scrubberCenterX + scrubberDrawableWidth / 2,
                    scrubberCenterY + scrubberDrawableHeight / 2);
            scrubberDrawable.draw(canvas);
        }
    }

    private void updateBars() {
        int barLeft = progressBarRect.left;
        bufferedBarRect.set(progressBarRect);
        playedBarRect.set(progressBarRect);
        // During a drag the bars follow scrubPosition, so position updates from the player do not
        // pull the thumb away from the finger.
        long newPosition = scrubbing ? scrubPosition : position;
        if (duration > 0) {
            // For example, a track of 400 px, a buffered position of 30000 and a duration of 60000
            // give 200 px. The min below clamps positions past the duration to the track end.
            int bufferedRight = (int) ((progressBarRect.width() * bufferedPosition) / duration);
            bufferedBarRect.right = Math.min(progressBarRect.left + bufferedRight, progressBarRect.right);
            int playedRight = (int) ((progressBarRect.width() * newPosition) / duration);
            playedBarRect.right = Math.min(progressBarRect.left + playedRight, progressBarRect.right);
        } else {
            // With no positive duration both segments collapse to zero width at the track start.
            bufferedBarRect.right = barLeft;
            playedBarRect.right = barLeft;
        }
        // postInvalidate is used, so these setters may also be called off the UI thread.
        postInvalidate();
    }

    private boolean updateDrawableState() {
        boolean changed = false;
        if (scrubberDrawable != null && scrubberDrawable.isStateful()) {
            int[] state = getDrawableState();
            // setState reports whether the drawable's appearance changed; onMeasure relies on this
            // return value.
            changed |= scrubberDrawable.setState(state);
        }
        if (changed) {
            invalidate();
        }
        return changed;
    }

    private boolean isInTouchTarget(float x, float y) {
        return bounds.contains((int) x, (int) y);
    }

    private boolean setupThumbDrawable(Drawable drawable) {
        // Always returns true and leaves the drawable unchanged.
        return true;
    }

    private static boolean setDrawableLayoutDirection(Drawable drawable, int layoutDirection) {
        // Always returns true, regardless of its arguments.
        return true;
    }

    private static int dpToPx(DisplayMetrics displayMetrics, int dps) {
        // Adds 0.5 before truncating, rounding non-negative values to the nearest pixel; for
        // example, 6 dp at density 1.5 gives 9.5, which becomes 9.
        return (int) (dps * displayMetrics.density + 0.5f);
    }

    public static int constrainValue(int value, int min, int max) {
        // If min exceeds max, the result is min.
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Returns a colour suitable for use as the default bufferedColor.
     *
     * @param playedColor A color to base the default.
     * @return A corresponding default.
     */
    public static int getDefaultBufferedColor(int playedColor) {
        // Keeps the played colour's RGB and replaces its alpha with 0xCC. For example, white gives
        // 0xCCFFFFFF.
        return (playedColor & 0x00FFFFFF) | 0xCC000000;
    }

    /**
     * Returns a colour suitable for use as the default unplayedColor.
     *
     * @param playedColor A color to base the default.
     * @return A corresponding default.
     */
    public static int getDefaultUnplayedColor(int playedColor) {
        // Same RGB as the played colour, with alpha 0x33, so the unplayed track is fainter than
        // the buffered one.
        return (playedColor & 0x00FFFFFF) | 0x33000000;
    }

    /**
     * Returns a colour suitable for use as the default scrubber color.
     *
     * @param playedColor A color to base the default.
     * @return A corresponding default.
     */
    public static int getDefaultScrubberColor(int playedColor) {
        // Forces the alpha to fully opaque and leaves the RGB unchanged.
        return (playedColor | 0xFF000000);
    }

    /**
     * Returns a colour suitable for use as the default played ad marker color.
     *
     * @param adMarkerColor A color to base the default.
     * @return A corresponding default.
     */
    public static int getDefaultPlayedAdMarkerColor(int adMarkerColor) {
        // Keeps the ad marker's RGB with alpha 0x33, the same alpha as the unplayed track.
        return (adMarkerColor & 0x00FFFFFF) | 0x33000000;
    }
}
