/*
 * Draws a horizontal timeline with a playback cursor over either coloured filter spans or a
 * time-effect window, chosen by EffectMode. Positions are fractions from 0 to 1 of the width;
 * computePositionX and the width stored in onSizeChanged turn them into pixels. Touch moves go
 * through seekCursor, which runs ChangeCursorEvent to clamp the value, notify the PositionListener
 * and redraw through play, while dragging inside the effect window slides effectRect and reports
 * its left edge on release. Recording a span runs startFilter, then each redraw stretches the span
 * to the cursor, then stop or stopFilter commits it. When a CoverController is set, spans are
 * stored and drawn by it instead of the local list.
 */
package com.talriza.chat.camera.recorder.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util2.AndroidUtils;

import java.util.LinkedList;
import java.util.List;

public class TimeLineView extends View {

    /**
     * onPositionChanged receives the clamped cursor fraction during seeks; onPositionReleased
     * receives the effect window's left edge as a fraction when a drag of it ends.
     */
    public interface PositionListener {
        void onPositionChanged(float position);

        void onPositionReleased(float position);
    }

    /**
     * Used only when no CoverController is set; drawFilterRects, cancelFilter, clearFilter and
     * stop reach it under this view's lock.
     */
    private List<FilterRect> filterRects = new LinkedList<>();
    /**
     * Cursor fraction of width; play raises negative values to 0 and maps 0.991 and above to 1.
     */
    private float position = 0;
    private int width;
    private int height;
    /**
     * These defaults are replaced in init by dp-converted sizes.
     */
    private int cursorWidth = 6;
    private int verticalInset = 8;

    private Paint filterPaint;
    private Paint cursorPaint;

    /* 时间特效 */
    private EffectMode mode = EffectMode.FILTER_EFFECT;
    private Paint timeEffectPaint;
    private Paint maskPaint;
    /**
     * SRC_OUT keeps the source only where the destination is empty, so drawing the inner rect with
     * it clears that area of the white mask.
     */
    private PorterDuffXfermode clearMode;
    /**
     * -1 until the windowed addTimeEffect runs, and onSizeChanged rebuilds the effect rects only
     * after it is set. effectEnd is the window length, not its end: start 0.2, end 0.3 and width
     * 1000 give pixels 200 to 500.
     */
    private float effectStart = -1F;
    private float effectEnd;
    private RectF effectRect;
    private RectF effectInnerRect;
    private RectF layerRect;
    /**
     * The inner rect sits this far inside effectRect on both sides, leaving a visible frame.
     */
    private int innerHorizontalInset;
    private int innerTopOffset;
    /**
     * Set by the windowed addTimeEffect and cleared by resetFilterState; it turns on mask drawing
     * and effect dragging.
     */
    private volatile boolean hasTimeEffect;
    /**
     * Set by the whole-strip addTimeEffect. It makes drawTimeEffect fill the strip and makes new
     * spans grow leftward, with the cursor as the left edge and the start point as the right edge.
     */
    private volatile boolean anchorRight;


    private float radiusX = 0;
    private float radiusY = 0;
    private PositionListener positionListener;
    private ChangeCursorEvent cursorEvent;
    /**
     * True between startFilter and stop; onTouchEvent consumes and ignores every event while it is
     * set.
     */
    private volatile boolean filtering;
    /**
     * Pixel x of the cursor at the moment startFilter ran.
     */
    private float filterStartX;
    private FilterRect currentFilterRect;
    /**
     * Created lazily by getCurrentPositionRect, then moved in place by setPosition.
     */
    private RectF positionRect;
    /**
     * When non-null, takes over storing and drawing spans.
     */
    private CoverController filterView;
    // 记录是否按住时间效果框由移动
    private boolean draggingEffect;

    /**
     * touchDownX comes from ACTION_DOWN and lastTouchX holds the previous event for deltas; touchX
     * changes only on ACTION_MOVE, so on release it holds the last move position.
     */
    private float touchDownX;
    private float lastTouchX;
    private float touchX;

    public TimeLineView(Context context) {
        super(context);
        init(context);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    /**
     * Rounds corners only for spans flush with the left edge at 0 or the right edge at width;
     * interior spans are drawn square.
     */
    private void drawFilterRect(Canvas canvas, FilterRect rect) {
        if (rect.rectF.left == 0) {
            canvas.drawRoundRect(rect.rectF, radiusX, radiusY, filterPaint);
        } else if (rect.rectF.right == width) {
            canvas.drawRoundRect(rect.rectF, radiusX, radiusY, filterPaint);
        } else {
            canvas.drawRect(rect.rectF, filterPaint);
        }
    }

    /**
     * On every draw, stretches the in-progress span from filterStartX to the cursor, so it grows
     * as play advances. Example: width 1000, start at 0.2 and cursor at 0.5 give left 200 and
     * right 500; with anchorRight the cursor becomes the left edge instead.
     */
    private void drawCurrentFilter(Canvas canvas) {
        if (filtering) {
            currentFilterRect.rectF.top = verticalInset;
            if (anchorRight) {
                currentFilterRect.rectF.left = computePositionX();
                currentFilterRect.rectF.right = filterStartX;
            } else {
                currentFilterRect.rectF.left = filterStartX;
                currentFilterRect.rectF.right = computePositionX();
            }
            currentFilterRect.rectF.bottom = height - verticalInset;
            // setColor also replaces the alpha, so 153 (60% of 255) must be applied after it.
            filterPaint.setColor(getResources().getColor(currentFilterRect.color));
            filterPaint.setAlpha(153);
            // With a controller the span is handed over and redrawn by it; this view does not draw
            // it.
            if (filterView != null) {
                filterView.updateCurrentRect(currentFilterRect);
                filterView.refresh();
            } else {
                drawFilterRect(canvas, currentFilterRect);
            }
        }
    }

    private synchronized void drawFilterRects(Canvas canvas) {
        for (FilterRect rect : filterRects) {
            filterPaint.setColor(getResources().getColor(rect.color));
            filterPaint.setAlpha(153);
            // Spans with start -1, which is what stop commits, or with zero length keep their
            // stored pixel rect; the others are recomputed from their fractions so they follow
            // width changes.
            if (rect.start != -1F && rect.start != rect.end) {
                rect.rectF.top = verticalInset;
                rect.rectF.left = rect.start * width;
                rect.rectF.right = rect.end * width;
                rect.rectF.bottom = height - verticalInset;
            }
            drawFilterRect(canvas, rect);
        }
    }

    /**
     * Builds the cursor rect once and keeps it inside the view: if x + cursorWidth exceeds width
     * it is pinned to the right edge.
     */
    private RectF getCurrentPositionRect() {
        if (positionRect == null) {
            float x = computePositionX();
            if (x + cursorWidth > width) {
                positionRect = new RectF(width - cursorWidth, 0, width, height);
            } else {
                positionRect = new RectF(x, 0, x + cursorWidth, height);
            }
        }
        return positionRect;

    }

    /**
     * Draws only in anchorRight mode, filling the full width between the vertical insets.
     */
    private void drawTimeEffect(Canvas canvas) {
        if (anchorRight){
            canvas.drawRect(0, verticalInset, width, height - verticalInset, timeEffectPaint);
        }
    }


    private void drawCursor(Canvas canvas) {
        filterPaint.setAlpha(255);
        // saveLayer applies the paint's alpha when the layer is composited back, so alpha must be
        // 255 here; earlier draws leave it at 153.
        int state = canvas.saveLayer(layerRect, filterPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(getCurrentPositionRect(), AndroidUtils.dpToPxInt(getContext(), 2), AndroidUtils.dpToPxInt(getContext(), 2), cursorPaint);
        canvas.restoreToCount(state);
    }

    /**
     * Paints the whole effectRect white, clears the inner rect with SRC_OUT, then fills that rect
     * with the effect colour, leaving a white rounded frame. Doing this in a layer keeps the clear
     * from erasing what was drawn earlier on the canvas.
     */
    private void drawTimeEffectMask(Canvas canvas) {
        if (hasTimeEffect) {
            int state = canvas.saveLayer(layerRect, filterPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawRoundRect(effectRect, verticalInset, verticalInset, maskPaint);
            maskPaint.setXfermode(clearMode);
            canvas.drawRect(effectInnerRect, maskPaint);
            // The xfermode is removed so that later draws with maskPaint paint normally.
            maskPaint.setXfermode(null);
            canvas.drawRect(effectInnerRect, timeEffectPaint);
            canvas.restoreToCount(state);
        }
    }

    /**
     * Tests x only, against the outer effectRect; it returns false in filter mode or when there is
     * no time effect.
     */
    private boolean isTouchingEffect(float touchDownX) {
        if (isFilterMode()) {
            return false;
        }
        if (hasTimeEffect && effectInnerRect != null) {
            if (touchDownX > effectRect.left && touchDownX < effectRect.right) {
                return true;
            }
        }
        return false;
    }

    private void init(Context context) {
        radiusX = 0;
        radiusY = 0;

        // Sizes scale with screen density; radii stay 0, so the local rounded rects draw square
        // corners.
        verticalInset = dpToPx(3.8f);
        cursorWidth = dpToPx(2);
        innerTopOffset = 0;
        innerHorizontalInset = dpToPx(5);

        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
        filterPaint = new Paint();
        filterPaint.setColor(Color.RED);
        filterPaint.setAlpha(153);
        filterPaint.setStyle(Paint.Style.FILL);
        filterPaint.setAntiAlias(true);

        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

        timeEffectPaint = new Paint();
        timeEffectPaint.setColor(Color.YELLOW);
        timeEffectPaint.setStyle(Paint.Style.FILL);
        timeEffectPaint.setAntiAlias(true);

        cursorPaint = new Paint();
        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setAntiAlias(true);

    }

    private float computePositionX() {
        return position * width;
    }

    private int dpToPx(float dp) {
        return AndroidUtils.dpToPx(getContext(), dp);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * A report of zero width keeps the previous width and height, with both guarded by the check
     * on w. The effect rects are rebuilt in pixels from their stored fractions, and layerRect
     * bounds the saveLayer calls.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = (w == 0) ? width : w;
        height = (w == 0) ? height : h;
        layerRect = new RectF(0, 0, width, height);
        if (width != 0 && effectStart != -1F) {
            effectRect = new RectF(effectStart * width, verticalInset, (effectStart + effectEnd) * width, height - verticalInset);
            effectInnerRect = new RectF(effectRect.left + innerHorizontalInset, innerTopOffset + verticalInset, effectRect.right - innerHorizontalInset, height - innerTopOffset - verticalInset);
        }
    }

    public boolean isStarting() {
        return filtering;
    }

    public void setPositionChangeListener(PositionListener listener) {
        this.positionListener = listener;
    }

    private boolean isFilterMode() {
        return EffectMode.FILTER_EFFECT == mode;
    }

    /**
     * Always returns true, so this view claims the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (filtering) {
            return true;
        }
        switch (event.getAction()) {
            // Whether the gesture drags the effect window is decided once, at touch down.
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                lastTouchX = event.getX();
                draggingEffect = isTouchingEffect(touchDownX);
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                float deltaX = touchX - lastTouchX;
                lastTouchX = event.getX();
                // Once the finger moves, parents are stopped from taking over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (draggingEffect) {
                    moveEffect(deltaX);
                    return true;
                }
                // touchX / width can fall outside 0..1. applyPosition clamps it to 0..1, and play
                // snaps values from 0.991 upward to 1.
                seekCursor(touchX / width);
                break;
            // After a drag of at least 1 px, the new effect start is reported. Otherwise a release
            // within 3 px of the down point seeks to the release x (down 100, up 102 gives 102 /
            // width), and a longer slide seeks to the last move x.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (Math.abs(touchX - touchDownX) >= 1F && draggingEffect) {
                    if (positionListener != null) {
                        positionListener.onPositionReleased(effectRect.left / width);
                    }
                } else {
                    float upX = event.getX();
                    if (Math.abs(upX - touchDownX) <= 3F) {
                        seekCursor(upX / width);
                    } else {
                        seekCursor((touchX) / width);
                    }
                }
                break;
            default:
        }
        return true;
    }

    /**
     * Slides the window by deltaX pixels, keeps its width and stops flush at 0 or width. Example:
     * width 1000, rect 800 to 950, deltaX 80: right becomes 1030, is clamped to 1000, and left
     * becomes 850.
     */
    private void moveEffect(float deltaX) {
        float w = effectRect.right - effectRect.left;
        if (deltaX > 0) {
            effectRect.right = effectRect.right + deltaX;
            if (effectRect.right > width) {
                effectRect.right = width;
            }
            effectRect.left = effectRect.right - w;
        }
        if (deltaX < 0) {
            effectRect.left = effectRect.left + deltaX;
            if (effectRect.left < 0) {
                effectRect.left = 0;
            }
            effectRect.right = effectRect.left + w;
        }
        effectInnerRect.left = effectRect.left + innerHorizontalInset;
        effectInnerRect.right = effectRect.right - innerHorizontalInset;
        // invalidate may only be called on the UI thread; postInvalidate is used from any other
        // thread.
        if (AndroidUtils.isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Reuses one ChangeCursorEvent and runs it directly on the calling thread, so the clamp,
     * notification and redraw all happen before this returns.
     */
    private synchronized void seekCursor(float x) {
        if (cursorEvent == null) {
            cursorEvent = new ChangeCursorEvent();
        } else if (Math.abs(x - cursorEvent.getPosition()) < 0.01) {
            cursorEvent.setPosition(x);
        }
        cursorEvent.setPosition(x);
        cursorEvent.run();
    }

    /**
     * start and end are fractions of the width; the span goes to the controller when one is set,
     * otherwise to the local list.
     */
    public void addFilter(int color, float start, float end) {
        FilterRect filter = new FilterRect();
        filter.color = color;
        filter.start = start;
        filter.end = end;
        filter.rectF = new RectF();
        if (filterView != null) {
            filterView.addRect(filter);
            filterView.refresh();
        } else {
            filterRects.add(filter);
        }
    }

    /**
     * Stops any recording and clears anchorRight first, then stores the window and builds pixel
     * rects from the current width. If width is still 0, onSizeChanged rebuilds them later. color
     * is a resource id.
     */
    public void addTimeEffect(float start, float end, int color) {
        resetFilterState();
        effectStart = start;
        effectEnd = end;
        hasTimeEffect = true;
        effectRect = new RectF(start * width, verticalInset, (start + end) * width, height - verticalInset);
        effectInnerRect = new RectF(effectRect.left + innerHorizontalInset, innerTopOffset + verticalInset, effectRect.right - innerHorizontalInset,
                height - innerTopOffset - verticalInset);
        timeEffectPaint.setColor(getResources().getColor(color));
        if (AndroidUtils.isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Whole-strip variant with no window: it only sets anchorRight, which changes drawing and the
     * direction new spans grow.
     */
    public void addTimeEffect(int color) {
        resetFilterState();
        anchorRight = true;
        timeEffectPaint.setColor(getResources().getColor(color));
        if (AndroidUtils.isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Switches both what onDraw draws and whether touches can drag the effect window.
     */
    public void changeMode(EffectMode m) {
        mode = m;
        if (AndroidUtils.isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Ends any recording without committing the current span and tells the controller to drop its
     * in-progress rect.
     */
    private void resetFilterState() {
        anchorRight = false;
        hasTimeEffect = false;
        filtering = false;
        if (filterView != null) {
            filterView.updateCurrentRect(null);
        }
    }

    /**
     * The effect rects are kept, but they are no longer drawn or hit-tested because hasTimeEffect
     * is false.
     */
    public void deleteTimeEffect() {
        resetFilterState();
        if (AndroidUtils.isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Starts a span at the cursor's pixel x. The edge that drawCurrentFilter fills with
     * filterStartX is set to -1, so stop can tell that no frame was drawn during recording.
     */
    public synchronized void startFilter(int color) {
        filterStartX = computePositionX();
        currentFilterRect = new FilterRect();
        currentFilterRect.rectF = new RectF();
        if (anchorRight){
            currentFilterRect.rectF.right = -1F;
        } else {
            currentFilterRect.rectF.left = -1F;
        }
        currentFilterRect.color = color;
        filtering = true;
        if (filterView != null) {
            filterView.updateCurrentRect(null);
        }
    }

    public void stopFilter() {
        stop(computePositionX());
    }

    /**
     * Takes the position as a fraction; an unchanged value returns before any redraw. Example:
     * 0.995 becomes 1 and -0.2 becomes 0.
     */
    public void play(float position) {
        if (position < 0) {
            position = 0;
        }
        if (this.position == position) {
            return;
        }

        setPosition(position >= 0.991F ? 1F : position);
        if (AndroidUtils.isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Clamps to 0..1, notifies the listener, then redraws through play; removeCallbacks drops any
     * posted run of cursorEvent.
     */
    private synchronized void applyPosition(float position) {
        position = Math.max(0F, Math.min(1F, position));
        if (positionListener != null) {
            positionListener.onPositionChanged(position);
        }
        play(position);
        if (cursorEvent != null) {
            removeCallbacks(cursorEvent);
        }
    }

    /**
     * Holds the most recently requested fraction; run applies it through applyPosition.
     */
    private class ChangeCursorEvent implements Runnable {

        private float position;

        public float getPosition() {
            return position;
        }

        @Override
        public void run() {
            applyPosition(position);
        }

        public void setPosition(float position) {
            this.position = position;
        }

    }

    /**
     * Moves the existing cursor rect in place and pins it inside the right edge. Example: width
     * 1000, cursorWidth 6, position 1 gives x 1000, so the rect becomes 994 to 1000. Before the
     * rect exists or the width is known, only the fraction is stored.
     */
    private void setPosition(float position) {
        this.position = position;
        if (positionRect != null && width > 0) {
            float x = computePositionX();
            positionRect.left = x;
            positionRect.right = x + cursorWidth;
            if (positionRect.right > width) {
                positionRect.right = width;
                positionRect.left = width - cursorWidth;
            }
        }
    }

    public void setFilterView(CoverController controller) {
        this.filterView = controller;
        if (filterView != null) {
            // The controller is given a 2 dp corner radius.
            filterView.setRadius(dpToPx(2), dpToPx(2));
        }
    }

    /**
     * Undoes the most recent span, either through the controller or by removing the last entry of
     * the local list; an empty list does nothing.
     */
    public synchronized void cancelFilter() {
        if (filterView != null) {
            filterView.cancelFilter();
            filterView.refresh();
            if (AndroidUtils.isMainThread()) {
                invalidate();
            } else {
                postInvalidate();
            }
        } else {
            if (!filterRects.isEmpty()) {
                filterRects.remove(filterRects.get(filterRects.size() - 1));
                if (AndroidUtils.isMainThread()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }
    }

    /**
     * Removes every span and ends any recording; on the local path an empty list returns without
     * resetting state.
     */
    public synchronized void clearFilter() {
        if (filterView != null) {
            filterView.clearList();
            filterView.refresh();
            if (AndroidUtils.isMainThread()) {
                invalidate();
            } else {
                postInvalidate();
            }
            resetFilterState();
        } else {
            if (!filterRects.isEmpty()) {
                filterRects.clear();
                if (AndroidUtils.isMainThread()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
                resetFilterState();
            }
        }
    }

    /**
     * endX is a pixel x, not a fraction. An edge still at -1 takes endX, giving a zero-width rect.
     */
    public synchronized void stop(float endX) {
        // Calling this when no recording is in progress does nothing.
        if (filtering) {
            filtering = false;
            // Spans in anchorRight mode grow leftward, so endX becomes the left edge; otherwise it
            // becomes the right edge.
            if (anchorRight){
                currentFilterRect.rectF.left = endX;
                if (currentFilterRect.rectF.right == -1f){
                    currentFilterRect.rectF.right = endX;
                }
            } else {
                if (currentFilterRect.rectF.left == -1f) {
                    currentFilterRect.rectF.left = endX;
                }
            currentFilterRect.rectF.right = endX;
            }
            // Commits the finished span, clearing the controller's in-progress rect first, or
            // appends it to the local list.
            if (filterView != null) {
                filterView.updateCurrentRect(null);
                filterView.addRect(currentFilterRect);
                filterView.refresh();
            } else {
                filterRects.add(currentFilterRect);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(cursorEvent);
    }

    /**
     * The spans or the effect window are drawn first and the cursor last, so the cursor sits on
     * top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isFilterMode()) {
            drawFilterRects(canvas);
            drawCurrentFilter(canvas);
        } else {
            drawTimeEffectMask(canvas);
            drawTimeEffect(canvas);
        }
        drawCursor(canvas);
    }
}
