/*
 * A seek bar shown upright: measuring and sizing hand the horizontal base bar swapped width and
 * height, and onDraw rotates the canvas a quarter turn around the base's drawing. Touch is handled
 * here, with the finger's height in the padded area setting progress from 0 at the bottom to the
 * maximum at the top, and start and stop callbacks sent straight to userListener. A signed label
 * of progress minus 50 is drawn near the top, and each progress change calls onSizeChanged again
 * so the base re-lays out.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.text.TextUtilsCompat;

import app.util2.AndroidUtils;

import java.util.Locale;

public class VerticalSeekBar extends AppCompatSeekBar {

    private Paint textPaint;
    private int progressOffset;
    private int viewWidth;
    private int viewHeight;
    private int paddingSum;

    private OnSeekBarChangeListener userListener;
    private int touchSlop;
    private float downY;
    /**
     * When true, a press starts dragging only after moving more than touchSlop vertically, letting
     * a scrolling parent take the gesture first.
     */
    private boolean inScrollingContainer = false;
    private boolean isDragging;
    /**
     * Added only for touches inside the padded area.
     */
    float baseProgress;

    public VerticalSeekBar(Context context) {
        super(context);
        initPaint(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initPaint(context);
    }

    /**
     * This constructor and the two-argument one read the touch slop; the one-argument constructor
     * leaves touchSlop at 0.
     */
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        initPaint(context);
    }

    /**
     * Once dragging starts, stops the parent from taking the rest of the gesture.
     */
    private void requestParentNoIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }
    public boolean isInScrollingContainer() {
        return inScrollingContainer;
    }

    public void setInScrollingContainer(boolean isInScrollingContainer) {
        inScrollingContainer = isInScrollingContainer;
    }
    /**
     * 画字
     */
    private void initPaint(Context context) {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(AndroidUtils.dpToPxInt(context,12));
    }

    /**
     * Example: height 500, paddings 20, max 100, baseProgress 0; a touch at y 250 gives (460 - 250
     * + 20) / 460 = 0.5, so progress 50. Below the bottom padding gives 0, above the top padding
     * the maximum.
     */
    private void updateProgressFromTouch(MotionEvent event) {
        int height = getHeight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // 有效高度
        int effectiveHeight = height - paddingTop - paddingBottom;
        int eventY = (int) event.getY();
        float progress;
        float scale;
        if(eventY > height - paddingBottom) {
            //触摸到底部
            progress = 0;
            scale = 0;
        } else if(eventY < paddingTop) {
            //触摸到顶部
            progress = 0;
            scale = 1;
        } else {
            progress = baseProgress; //加上基本进度
            scale = (float) (effectiveHeight - eventY + paddingTop) / (float) effectiveHeight; // 进度百分比
        }
        progress += scale * getMax();//手指滑动距离对应的进度
        setProgress((int) progress);

    }

    /**
     * Sets the drag state that the MOVE and UP branches of onTouchEvent check.
     */
    void notifyStartTracking() {
        if (userListener != null) {
            userListener.onStartTrackingTouch(this);
        }
        isDragging = true;
    }
    void notifyStopTracking() {
        if (userListener != null) {
            userListener.onStopTrackingTouch(this);
        }
        isDragging = false;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // 1 is right-to-left, where the canvas turns the other way with a matching shift.
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 1){
            canvas.rotate(90);
            canvas.translate(0, -getWidth());
        }else{
            canvas.rotate(-90);
            canvas.translate(-getHeight(), 0);
        }
        super.onDraw(canvas);
        canvas.restore();
        // The label comes after restore, so it is upright, centered at half the width with its
        // baseline at the start padding: progress 70 shows +20, 30 shows -20, 50 shows 0.
        progressOffset =getProgress()-50;
        paddingSum = getPaddingStart() + getPaddingEnd();
        //文字绘制
        if(progressOffset > 0){
            canvas.drawText("+"+progressOffset, viewWidth/2, getPaddingStart(), textPaint);
        }else if(progressOffset < 0){
            canvas.drawText("-"+Math.abs(progressOffset), viewWidth/2, getPaddingStart(),textPaint);
        }else{
            canvas.drawText(""+progressOffset, viewWidth/2, getPaddingStart(), textPaint);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measures a horizontal bar whose length comes from the height spec; the result
        // is swapped to make the view tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        /**以下是旋转*/
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped for the base so its track spans the view's height; viewWidth keeps the upright
        // width that centers the label.
        super.onSizeChanged(h, w, oldh, oldw);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * 设置 滑动监听器
     * @param listener
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // Kept because the touch code calls the start and stop callbacks itself; the base still
        // gets it for progress changes.
        userListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //竖方向的进度条
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Inside a scrolling container the press only records where it began.
                if (isInScrollingContainer()) {
                    downY = event.getY();
                    return true;
                }
                setPressed(true);
                invalidate();
                notifyStartTracking();
                updateProgressFromTouch(event);
                requestParentNoIntercept();
                //调用 onSizeChange 重新设置进度显示大小
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
                // A release without a drag, as after a short touch in a scrolling container, still
                // runs a full start, update and stop cycle.
                if (isDragging) {
                    updateProgressFromTouch(event);
                    notifyStopTracking();
                    setPressed(false);
                } else {
                    // 点击 进入
                    notifyStartTracking();
                    updateProgressFromTouch(event);
                    notifyStopTracking();
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Without a drag yet, movement past touchSlop starts one.
                if (isDragging) {
                    updateProgressFromTouch(event);
                } else if (Math.abs(event.getY() - downY) > touchSlop) {
                    setPressed(true);
                    invalidate();
                    notifyStartTracking();
                    updateProgressFromTouch(event);
                    requestParentNoIntercept();
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);

                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends any drag but keeps the progress reached.
                if (isDragging) {
                    notifyStopTracking();
                }
                setPressed(false);
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-lays out the base after every change, including those from touch.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
