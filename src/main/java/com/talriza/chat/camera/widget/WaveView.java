package com.talriza.chat.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Waveform strip of the selected music in the editor's music panel (CameraEditMusicView). One bar
 * per sample (0..100, added with putValue, possibly from a worker thread); the bars span the whole
 * music duration and the view shows a window of it. Dragging moves the window; the listener gets
 * the window's start and length in ms.
 */
public class WaveView extends View {

    public interface BarSeekListener {
        /**
         * @param startTime start of the visible window in the music, ms
         * @param duration  length of the visible window, ms
         * @param isSeek    true while dragging, false when the drag ends
         * @param isEnd     true when the window reaches the end of the music
         */
        void onSeek(long startTime, long duration, boolean isSeek, boolean isEnd);
    }

    private final List<Integer> values = new CopyOnWriteArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private final float barGap;
    private BarSeekListener listener;
    private long duration;
    private long startTime;
    private boolean hasOver;
    private float offsetX;
    private float lastX;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        barWidth = 2 * density;
        barGap = 2 * density;
        barPaint.setColor(Color.WHITE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(barWidth);
    }

    public void setBarSeekListener(BarSeekListener listener) {
        this.listener = listener;
    }

    /** Moves the window so it starts at this time of the music (ms). */
    public void setStartTime(long startTime) {
        this.startTime = Math.max(0, startTime);
        syncOffsetFromStart();
        postInvalidate();
    }

    public void clearValues() {
        values.clear();
        hasOver = false;
        postInvalidate();
    }

    /** Adds the next sample, 0..100. */
    public void putValue(int value) {
        values.add(Math.max(0, Math.min(100, value)));
    }

    /** Total music duration in ms. */
    public void setDuration(long duration) {
        this.duration = Math.max(0, duration);
        syncOffsetFromStart();
        postInvalidate();
    }

    /** Marks the samples as complete; the strip is drawn from then on. */
    public void setHasOver(boolean hasOver) {
        this.hasOver = hasOver;
        syncOffsetFromStart();
        postInvalidate();
    }

    private float totalWidth() {
        return values.size() * (barWidth + barGap);
    }

    private float maxOffset() {
        return Math.max(0, totalWidth() - getWidth());
    }

    private long windowDuration() {
        float total = totalWidth();
        if (total <= 0 || duration <= 0) {
            return duration;
        }
        return (long) (duration * Math.min(1f, getWidth() / total));
    }

    private void syncOffsetFromStart() {
        float total = totalWidth();
        if (total <= 0 || duration <= 0) {
            offsetX = 0;
            return;
        }
        offsetX = Math.min(maxOffset(), total * startTime / (float) duration);
    }

    private void syncStartFromOffset() {
        float total = totalWidth();
        startTime = total <= 0 ? 0 : (long) (duration * (offsetX / total));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        syncOffsetFromStart();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasOver || values.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float maxHalf = getHeight() / 2f - barWidth;
        float step = barWidth + barGap;
        int first = Math.max(0, (int) (offsetX / step));
        for (int i = first; i < values.size(); i++) {
            float x = i * step - offsetX + barWidth / 2f;
            if (x > getWidth()) {
                break;
            }
            float half = Math.max(barWidth / 2f, maxHalf * values.get(i) / 100f);
            canvas.drawLine(x, centerY - half, x, centerY + half, barPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasOver || values.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offsetX = Math.max(0, Math.min(maxOffset(), offsetX + lastX - event.getX()));
                lastX = event.getX();
                syncStartFromOffset();
                invalidate();
                notifySeek(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                notifySeek(false);
                return true;
            default:
                return true;
        }
    }

    private void notifySeek(boolean isSeek) {
        if (listener == null) {
            return;
        }
        long window = windowDuration();
        listener.onSeek(startTime, window, isSeek, startTime + window >= duration);
    }
}
