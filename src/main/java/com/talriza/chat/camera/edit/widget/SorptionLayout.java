/*
 * When gestures are enabled, turns one-finger drags into a canvas translation and pinches into a
 * canvas scale on a RatioCanvasViewModel; when they are disabled, RelativeLayout handles touches
 * as usual. Drag offsets are measured in raw screen pixels from the gesture start, added to a base
 * offset that is committed when the finger lifts, and passed on as a fraction of the view size.
 * Separately, callers can turn on white guide marks along the horizontal and vertical center
 * lines, drawn over the children.
 */
package com.talriza.chat.camera.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import app.video.clip.RatioCanvasViewModel;
import app.util2.AndroidUtils;

public class SorptionLayout extends RelativeLayout {

    /**
     * Receives translation and scale; it must be set through setDragTargetView before gestures are
     * enabled, since both listeners call it without a null check.
     */
    private RatioCanvasViewModel dragTarget;
    private int vLineLength; //垂直辅助线长度
    private int hLineLength; //水平辅助线长度
    private boolean showXIndicator = false; // 是否显示水平辅助线
    private boolean showYIndicator = false; // 是否显示垂直辅助线
    private int viewWidth;     //控件宽度
    private int viewHeight;    //控件高度

    private ScaleGestureDetector scaleDetector;
    private float totalScale = 1.0f;
    private boolean scaling = false;
    private Paint indicatorPaint;

    /**
     * Offset committed at the end of the last drag; scrollX and scrollY hold the live offset
     * during the current drag and run opposite to the finger's motion.
     */
    private int baseScrollX = 0;
    private int baseScrollY = 0;
    private int scrollX = 0;
    private int scrollY = 0;
    private GestureDetector gestureDetector;
    private boolean gestureEnabled = false;
    private boolean dragStarted;


    public SorptionLayout(Context context) {
        super(context);
        initView(context);
    }

    public SorptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setWillNotDraw(false);
        vLineLength = AndroidUtils.dpToPxInt(context, 80);
        hLineLength = AndroidUtils.dpToPxInt(context, 40);


        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(Color.WHITE);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setStrokeWidth(AndroidUtils.dpToPxInt(context, 1));


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Guides are drawn after the children so they stay on top of them.
        if (showXIndicator) {
            drawXIndicator(canvas);
        }
        if (showYIndicator) {
            drawYIndicator(canvas);
        }
    }


    //绘制水平辅助线
    private void drawXIndicator(Canvas canvas) {
        //左、右线
        canvas.drawLine(0, viewHeight / 2.0f, hLineLength, viewHeight / 2.0f, indicatorPaint);
        // Segments hLineLength long at the left and right edges of the mid-height line, using the
        // size cached in onLayout.
        canvas.drawLine(viewWidth - hLineLength, viewHeight / 2.0f, viewWidth, viewHeight / 2.0f, indicatorPaint);
    }

    //绘制垂直辅助线
    private void drawYIndicator(Canvas canvas) {
        //上、下线
        canvas.drawLine(viewWidth / 2.0f, 0, viewWidth / 2.0f, vLineLength, indicatorPaint);
        // Segments vLineLength long at the top and bottom edges of the mid-width line.
        canvas.drawLine(viewWidth / 2.0f, viewHeight - vLineLength, viewWidth / 2.0f, viewHeight, indicatorPaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Cached for the guide drawing in dispatchDraw.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setDragTargetView(View target, RatioCanvasViewModel viewModel) {

        dragTarget = viewModel;
    }

    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!gestureEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Committing the live offset on lift lets the next drag start where this one ended;
        // resetting dragStarted means the next gesture's first scroll callback is skipped again.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragStarted = false;
            baseScrollX = scrollX;
            baseScrollY = scrollY;
        }
        // Consumes every event while enabled, so both detectors see the whole gesture.
        return true;
    }

    /**
     * 是否显示水平辅助线
     */
    public void setXIndicatorCanShow(boolean canShow) {
        showXIndicator = canShow;
        invalidate();
    }

    /**
     * 是否显示垂直辅助线
     */
    public void setYIndicatorCanShow(boolean canShow) {
        showYIndicator = canShow;
        invalidate();
    }

    private void updateTranslation(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Raw coordinates from the gesture's down event, so the offset is the total movement since
        // the finger landed.
        int diffX = (int) (e2.getRawX() - e1.getRawX());
        int diffY = (int) (e2.getRawY() - e1.getRawY());
        scrollX = baseScrollX - diffX;
        scrollY = baseScrollY - diffY;
        // A zero size would divide by zero, so the view model update is skipped and logged, though
        // scrollX and scrollY have already changed.
        if (getWidth() > 0 && getHeight() > 0) {
            // Example: base 0, a 150 px drag to the right and width 600 give scrollX -150 and a
            // translate x of 0.25.
            float x = (0f - scrollX) / getWidth();
            float y = (0f - scrollY) / getHeight();
            dragTarget.setCanvasTranslate(x, y);
        } else {
            Log.e("SorptionLayout", "error width or height is zero:" + getWidth() + "," + getHeight());
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first scroll callback only marks the drag as started
            if (!dragStarted) {
                // updateTranslation uses the full offset from e1, so skipping this callback loses
                // no movement; the next callback includes it.
                dragStarted = true;
            } else {
                updateTranslation(e1, e2, distanceX, distanceY);
            }
            return true;

        }
    }

    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getScaleFactor is the ratio since the previous scale event and is stored as it is,
            // so the view model gets that per-event factor, not a product over the whole pinch.
            float scale = scaleDetector.getScaleFactor();
            totalScale = scale;

            dragTarget.setCanvasScale(totalScale);
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            float scale = scaleDetector.getScaleFactor();
            scaling = true;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            float scale = scaleDetector.getScaleFactor();
            super.onScaleEnd(detector);
        }
    }

}
