/*
 * Round record button. It draws a progress ring that fills clockwise from the top in proportion to
 * progress/totalTime, and draws the rest of the ring in an idle or clip colour. Around it sit two
 * thin sub rings and an optional solid centre circle with a gap ring, plus short tick marks at
 * clip boundaries and fix times. Rectangles are built lazily in onDraw from the view width, or
 * again in updateProgressWidth. setFixTimeList, setTotalTime, setSolidWidth, setMinWidth and
 * setMode do not invalidate, so their effect shows on the next redraw.
 */
package com.talriza.chat.camera.recorder.activity.record.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galviza.lannetro.media.recoder.MediaInfo;
import com.talriza.chat.net.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.AndroidUtils;

public class CircleProgressBar extends View {
    /**
     * 270 degrees points straight up in Canvas angles, so the ring fills clockwise from the top.
     */
    private final float startAngle = 270;
    private float strokeWidth;
    private float progressWidth;
    private float solidWidth;
    private float solidRingWidth = 0;
    private float minWidth = 0;//progress最小界限
    /**
     * Field initializers run after the View constructor has set the context, so getContext() works
     * here; XML attributes then override these defaults.
     */
    private int progressColor = ContextCompat.getColor(getContext(), R.color.cl11);
    private int idleColor = ContextCompat.getColor(getContext(), R.color.cl38);
    private int clipColor = ContextCompat.getColor(getContext(), R.color.cl38_60_p);
    private int markColor = ContextCompat.getColor(getContext(), R.color.cl38);
    private int solidColor = Color.WHITE;
    /**
     * Half-width of each tick in degrees, so a mark spans 1.5 degrees centred on its time.
     */
    private float markWidth = 0.75f;
    private long progress;
    /**
     * One full turn of the ring equals totalTime; progress, clip times and fix times are all
     * compared in this same unit.
     */
    private long totalTime = 100;
    private List<Long> clipTimes = new ArrayList<>();
    private List<Integer> fixTimes;//过渡时间点

    private Paint strokePaint;
    private Paint fillPaint;

    private int subRingColor;
    private int solidRingColor;
    private float subRingWidth = 0;

    private boolean showSticker = false;//是否展示贴纸
    /**
     * Mode 1 forces the solid centre and the clip colour on the remaining ring, and suppresses fix
     * marks.
     */
    public int mMode = 0; // 0 拍照，1 录像

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressWidth = AndroidUtils.dpToPxInt(context, 72);
        strokeWidth = AndroidUtils.dpToPxInt(context, 7);
        solidWidth = AndroidUtils.dpToPxInt(context, 60);
        TypedArray a = context.obtainStyledAttributes(attrs, com.talriza.chat.R.styleable.CircleProgressBar);
        progressWidth = a.getDimension(12, progressWidth);
        strokeWidth = a.getDimension(11, strokeWidth);
        progressColor = a.getColor(4, progressColor);
        idleColor = a.getColor(1, idleColor);
        clipColor = a.getColor(2, clipColor);
        progress = a.getInt(0, 0);
        markColor = a.getColor(3, markColor);
        solidColor = a.getColor(7, solidColor);
        solidWidth = a.getDimension(10, solidWidth);
        solidRingWidth = a.getDimension(9, solidRingWidth);
        solidRingColor = a.getColor(8, 0);
        subRingWidth = a.getDimension(6, subRingWidth);
        subRingColor = a.getColor(5, 0);
        a.recycle();
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Recomputes the three ring rectangles for a new outer diameter from the current width, used
     * for both axes, so it needs a laid-out, square view.
     */
    public void updateProgressWidth(float progressWidth) {
        this.progressWidth = progressWidth;
        float size = getWidth();

        // The stroke is centred on the rect, so the inset is half of size - progressWidth +
        // strokeWidth. With size 300, progressWidth 216 and stroke 21, ltrb is 52.5, giving a 195
        // diameter whose stroke's outer edge reaches 216.
        float ltrb = (size - this.progressWidth + strokeWidth) / 2;
        //设置进度区域
        ringRect = new RectF(ltrb, ltrb, size - ltrb, size - ltrb);

        //副环，在进度的里圈

        ltrb = (size - this.progressWidth - subRingWidth) / 2;
        //设置进度区域
        innerRect = new RectF(ltrb, ltrb, size - ltrb, size - ltrb);

        //副环，在进度的外圈
        float ltrb2 = (size - this.progressWidth + subRingWidth) / 2 + strokeWidth;
        // innerRect has diameter progressWidth + subRingWidth, so its subRingWidth stroke lies
        // just outside the progress ring. This rect has diameter progressWidth - subRingWidth - 2
        // * strokeWidth, which puts its ring just inside the progress ring.
        outerRect = new RectF(ltrb2, ltrb2, size - ltrb2, size - ltrb2);
        postInvalidate();
    }

    /**
     * Each is built on first draw when null and then kept. Only updateProgressWidth rebuilds
     * ringRect, innerRect and outerRect, and solidRect is never rebuilt.
     */
    private RectF ringRect, solidRect,innerRect,outerRect;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = getWidth();
        // 计算进度环和实心半径

        if (ringRect ==null) {
            float ltrb = (size - progressWidth + strokeWidth) / 2;
            //设置进度区域
            ringRect = new RectF(ltrb, ltrb, size - ltrb, size - ltrb);
        }

        if (innerRect==null) {
            //副环，在进度的里圈
            float ltrb = (size - progressWidth - subRingWidth) / 2;
            //设置进度区域
            innerRect = new RectF(ltrb, ltrb, size - ltrb, size - ltrb);

            //副环，在进度的外圈
            ltrb = (size - progressWidth + subRingWidth) / 2 + strokeWidth;
            outerRect = new RectF(ltrb, ltrb, size - ltrb, size - ltrb);
        }

        // 画进度环
        float progressSweep = progress * 360.0f / totalTime;
        // Progress 25 of totalTime 100 gives a 90 degree sweep, from the top to the right.
        drawProgressArc(canvas, startAngle, progressSweep);

        // 剪切/修复标记
        boolean isClip = progress > 0;
        boolean isMark = fixTimes != null && !fixTimes.isEmpty();
        boolean needSolid = progressWidth > minWidth;
        strokePaint.setColor(subRingColor);
        strokePaint.setStrokeWidth(subRingWidth);
        // 进度环的里外圈副环
        drawFullRing(canvas, innerRect, strokePaint);
        drawFullRing(canvas, outerRect, strokePaint);

        // 画实心圆
        if (isClip || isMark || needSolid || mMode == 1) {
            // The circle and gap ring need a clip, a width above minWidth or video mode; fix marks
            // alone pass the outer test but not the inner one, and showSticker hides both.
            if (!showSticker) {
                if (isClip || needSolid || mMode == 1) {
                    fillPaint.setColor(solidColor);
                    canvas.drawCircle(size / 2.0f, size / 2.0f, solidWidth / 2, fillPaint);

                    // 为了方便计算直接再画一个间隙环
                    if (solidRect == null) {
                        // Diameter solidWidth + solidRingWidth, so the gap ring's stroke sits just
                        // outside the solid circle.
                        float ltrb = (size - solidWidth - solidRingWidth) / 2;
                        solidRect = new RectF(ltrb, ltrb, size - ltrb, size - ltrb);
                    }
                    strokePaint.setStrokeWidth(solidRingWidth);
                    strokePaint.setColor(solidRingColor);
                    canvas.drawArc(solidRect, 0, 360, false, strokePaint);
                }
            }
        }

        // 画剩余部分圆
        if (isClip || isMark || needSolid || mMode == 1) {
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(clipColor);
        } else {
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(idleColor);
        }
        // The remaining arc starts where the progress arc ends and covers the rest of the turn;
        // the marks below reuse the stroke width set here.
        drawArcSegment(canvas, startAngle + progressSweep, 360 - progressSweep);

        // 剪切标记
        for (Long clipTime : clipTimes) {
            float sweep = clipTime * 360.0f / totalTime;
            drawMarkArc(canvas, startAngle + sweep, markWidth);
        }

        // 修复标记环(间隔区域不画)
        if (fixTimes == null || mMode == 1) {
            return;
        }
        for (Integer fixTime : fixTimes) {
            int time = fixTime;
            boolean clipFlag = false;
            for (long clipTime : clipTimes) {
                // A fix mark is skipped when any clip time falls from 50 before to 300 after it.
                // Fix 1000 with a clip at 1200 draws nothing, while a clip at 940 lets it draw.
                if (clipTime >= time - 50 && clipTime <= time + 300) {
                    clipFlag = true;
                    break;
                }
            }
            if (!clipFlag) {
                float sweep = time * 360.0f / totalTime;
                drawMarkArc(canvas, startAngle + sweep, markWidth);
            }
        }
    }

    /**
     * 画圆环
     */
    private void drawFullRing(Canvas canvas, RectF rectF, Paint paint) {
        canvas.drawArc(rectF, 0F, 360, false, paint);
    }

    /**
     * 画进度环
     */
    private void drawProgressArc(Canvas canvas, float startAngle, float sweep) {
        strokePaint.setColor(progressColor);
        canvas.drawArc(ringRect, startAngle, sweep, false, strokePaint);
    }

    /**
     * 画剩余环
     */
    private void drawArcSegment(Canvas canvas, float startAngle, float sweep) {
        canvas.drawArc(ringRect, startAngle, sweep, false, strokePaint);
    }

    /**
     * 画标记
     */
    private void drawMarkArc(Canvas canvas, float markAngle, float markAngleOffset) {
        // The mark colour replaces the paint colour but keeps whatever stroke width the caller
        // left set.
        strokePaint.setColor(markColor);
        float markStartAngle = markAngle - markAngleOffset;
        float markSweep = markAngleOffset * 2;
        canvas.drawArc(ringRect, markStartAngle, markSweep, false, strokePaint);

    }

    public void addClip(long time) {
        clipTimes.add(time);
        invalidate();
    }

    public void removeLastClip() {
        // An empty list is left unchanged, but the view still invalidates.
        if (clipTimes.size() > 0) {
            clipTimes.remove(clipTimes.size() - 1);
        }
        invalidate();
    }

    public void clearClip() {
        clipTimes.clear();
        invalidate();
    }

    public void setFixTimeList(List<Integer> fixTimes) {
        // Keeps the caller's list itself and does not invalidate.
        this.fixTimes = fixTimes;
    }

    public void setProgress(long progress) {
        // Values above totalTime are clamped to it, so the progress sweep never exceeds 360
        // degrees.
        this.progress = progress > totalTime ? totalTime : progress;
        invalidate();
    }

    public void setSolidWidth(float solidWidth) {
        this.solidWidth = solidWidth;
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public float getSolidWidth() {
        return solidWidth;
    }

    public long getProgress() {
        return progress;
    }

    public void updateClip(List<MediaInfo> clips) {
        try {
            // Any exception while rebuilding is caught and ignored, leaving clipTimes as filled so
            // far and skipping the redraw.
            updateClipTimes(clips);
        } catch (Exception e) {

        }
    }

    public void setShowSticker(boolean showSticker) {
        this.showSticker = showSticker;
        invalidate();
    }

    private void updateClipTimes(List<MediaInfo> clips) {
        clipTimes.clear();
        if (clips != null) {
            long time = 0;
            for (MediaInfo clip : clips) {
                // Clip times are the cumulative ends of the segments: durations 3000 and 2000 give
                // marks at 3 and 5.
                time += (clip.getDuration() / 1000);
                clipTimes.add(time);
            }
        }
        invalidate();
    }

    /**
     * 设置拍照和录像模式,0 拍照，1 录像
     */
    public void setMode(int mode) {
        mMode = mode;
    }

}
