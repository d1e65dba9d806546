/*
 * Draws a segmented recording bar: a background pill, a fill from 0 to progress × width, and white
 * markers at each recorded segment end and at an optional pause position. progress is a 0–1
 * fraction. start and stop bracket a segment: setProgress is ignored while stopped, and stop
 * records the current progress in progressPoints. cancel rolls progress back to the last recorded
 * end, and delete drops that end and then rolls back. The drawing helpers share and overwrite one
 * RectF and one Paint, so each sets every field it uses.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ProgressRecordBar extends View {
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private RectF rect = new RectF();
    private float progress = 0.0f;
    private List<Float> progressPoints = new ArrayList<>();
    /**
     * Markers are 6 raw pixels wide, not density-scaled.
     */
    private final int markerWidth = 6;
    private boolean stopped;
    private float pausePosition;

    public ProgressRecordBar(Context context) {
        super(context);
        initPaint(context);
    }

    private void drawBackground(Canvas canvas) {
        rect.left = 0;
        rect.top = 0;
        rect.right = viewWidth;
        rect.bottom = viewHeight;
        paint.setColor(Color.parseColor("#4c000000"));
        paint.setStyle(Paint.Style.FILL);
        // The radius uses integer division: a height of 9 gives a radius of 4.
        canvas.drawRoundRect(rect, viewHeight / 2, viewHeight / 2, paint);
    }

    private void drawProgress(Canvas canvas) {
        paint.setColor(Color.parseColor("#FACE15"));
        paint.setStyle(Paint.Style.FILL);
        rect.left = 0;
        rect.top = 0;
        // The clamp is written back to the field, so a value above 1 is lost and not just capped
        // while drawing.
        if (progress > 1) {
            progress = 1;
        }
        rect.right = viewWidth * progress;
        rect.bottom = viewHeight;
        canvas.drawRoundRect(rect, viewHeight / 2, viewHeight / 2, paint);
        new StringBuilder().append("drawProgress").append(progress);
    }

    private void drawPauses(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        rect.top = 0;
        rect.bottom = viewHeight;
        for (float progressPoint : progressPoints) {
            // Points past 0.98 get no marker, so a nearly full bar shows no marker at its end.
            if(progressPoint>0.98f){
                continue;
            }
            // Each marker ends exactly at its point. With a width of 500 and a point of 0.4, it
            // spans 194 to 200.
            rect.left = viewWidth * progressPoint - markerWidth;
            rect.right = rect.left + markerWidth;
            canvas.drawRect(rect, paint);
        }
        // removePause sets −1, so this check hides the pause marker. A position of 0 is also
        // hidden.
        if (pausePosition > 0) {
            rect.left = viewWidth * pausePosition - markerWidth;
            rect.right = rect.left + markerWidth;
            canvas.drawRect(rect, paint);
        }
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#FACE15"));
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawProgress(canvas);
        drawPauses(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        new StringBuilder().append("onLayout: ").append(changed).append(":").append(left).append(":").append(top)
                .append(":").append(right).append(":").append(bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    public void setProgress(float progress) {
        // stopped starts out false, so progress is accepted even before the first start call.
        if (stopped) return;
        new StringBuilder().append("setProgress: ").append(progress);
        this.progress = progress;
        invalidate();
    }

    public void stop() {
        // The pending pause marker is cleared before the segment end is recorded.
        removePause();
        stopped = true;
        new StringBuilder().append("stop: ").append(progress);
        // contains compares Float values, so calling stop twice with no new progress records the
        // point only once.
        if (!progressPoints.contains(progress)) {
            new StringBuilder().append("stop:").append(progressPoints.size());
            progressPoints.add(progress);
            postInvalidate();
        }
    }

    public void addPause(float position) {
        pausePosition = position;
        invalidate();
    }

    public void removePause() {
        pausePosition = -1;
        invalidate();
    }

    public ProgressRecordBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public ProgressRecordBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public void start() {
        // This only clears the flag. progress is kept, so the next segment continues from the last
        // value.
        stopped = false;
    }


    public void cancel() {
        if (progressPoints.size() > 0) {
            // No point is removed here. With points [0.3, 0.55] and progress 0.7, progress returns
            // to 0.55.
            progress = progressPoints.get(progressPoints.size() - 1);
        } else {
            progress = 0;
        }
        invalidate();
    }

    public void delete() {
        if (progressPoints.size() > 0) {
            // With points [0.3, 0.55], this leaves [0.3] and progress 0.3. With a single point,
            // the list empties and progress becomes 0. The stopped flag is not changed.
            progressPoints.remove(progressPoints.size() - 1);
        }
        if (progressPoints.size() > 0)
            progress = progressPoints.get(progressPoints.size() - 1);
        else
            progress = 0;
        invalidate();
    }

}
