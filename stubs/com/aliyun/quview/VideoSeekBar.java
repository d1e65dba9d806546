// Stand-in for the Aliyun short-video SDK's quview VideoSeekBar (proprietary, not served): a trim bar with
// a left and a right thumb over a track. Positions are in percent of the track (0..100); the thumbs keep at
// least progressMinDiff apart; dragging reports onSeekStart / onPositionChanged(left x, right x, side) /
// onSeekEnd, each x that share of the bar's width. A thin line can show the playback position (frame progress, 0..1 of the selection). While
// "slice blocked" the thumbs cannot be dragged.
package com.aliyun.quview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VideoSeekBar extends View {
    public static final int SIDE_LEFT = 0;
    public static final int SIDE_RIGHT = 1;

    public interface SeekBarChangeListener {
        void onPositionChanged(float leftThumbX, float rightThumbX, int whichSide);

        void onSeekStart();

        void onSeekEnd();
    }

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final float thumbWidth;
    private SeekBarChangeListener listener;
    private float startPercent = 0f;
    private float endPercent = 100f;
    private int progressMinDiff = 10;
    private boolean sliceBlocked;
    private boolean showFrameProgress;
    private float frameProgress;
    private int dragging = -1;

    public VideoSeekBar(Context context) {
        this(context, null);
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = 12 * getResources().getDisplayMetrics().density;
        thumbPaint.setColor(Color.WHITE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setSliceBlocked(boolean blocked) {
        this.sliceBlocked = blocked;
    }

    public void showFrameProgress(boolean show) {
        this.showFrameProgress = show;
        invalidate();
    }

    public void setFrameProgress(float progress) {
        this.frameProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setProgressMinDiff(int minDiff) {
        this.progressMinDiff = Math.max(0, Math.min(100, minDiff));
    }

    public void setStartEndProgress(float start, float end) {
        startPercent = Math.max(0f, Math.min(100f, start));
        endPercent = Math.max(startPercent, Math.min(100f, end));
        invalidate();
    }

    private float trackWidth() {
        return Math.max(0f, getWidth() - 2 * thumbWidth);
    }

    /** The track length in px between the two thumbs at their widest. */
    public int getDefaultThumbSliceDistance() {
        return (int) trackWidth();
    }

    public float getLeftThumbX() {
        return thumbWidth + trackWidth() * startPercent / 100f;
    }

    public float getrightThumbX() {
        return thumbWidth + trackWidth() * endPercent / 100f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getLeftThumbX();
        float right = getrightThumbX();
        float h = getHeight();
        canvas.drawRect(0, 0, left - thumbWidth, h, shadePaint);
        canvas.drawRect(right + thumbWidth, 0, getWidth(), h, shadePaint);
        canvas.drawRect(left - thumbWidth, 0, left, h, thumbPaint);
        canvas.drawRect(right, 0, right + thumbWidth, h, thumbPaint);
        canvas.drawLine(left, 0, right, 0, linePaint);
        canvas.drawLine(left, h, right, h, linePaint);
        if (showFrameProgress) {
            float x = left + (right - left) * frameProgress;
            canvas.drawLine(x, 0, x, h, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked || trackWidth() <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float dl = Math.abs(x - (getLeftThumbX() - thumbWidth / 2));
                float dr = Math.abs(x - (getrightThumbX() + thumbWidth / 2));
                if (Math.min(dl, dr) > thumbWidth * 2) {
                    return false;
                }
                dragging = dl <= dr ? SIDE_LEFT : SIDE_RIGHT;
                if (listener != null) {
                    listener.onSeekStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging < 0) {
                    return false;
                }
                float percent = (x - thumbWidth) / trackWidth() * 100f;
                if (dragging == SIDE_LEFT) {
                    startPercent = Math.max(0f, Math.min(percent, endPercent - progressMinDiff));
                } else {
                    endPercent = Math.min(100f, Math.max(percent, startPercent + progressMinDiff));
                }
                invalidate();
                if (listener != null) {
                    listener.onPositionChanged(getWidth() * startPercent / 100f, getWidth() * endPercent / 100f, dragging);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging >= 0 && listener != null) {
                    listener.onSeekEnd();
                }
                dragging = -1;
                return true;
            default:
                return true;
        }
    }
}
