/*
 * Animates a transition between two bitmaps, either a left-to-right wipe or a circular reveal,
 * chosen by type. startDraw obtains a worker thread and posts a runnable that steps radius from 0
 * to 10 and back, pausing at each end and calling postInvalidate after every step. onDraw maps
 * radius through PERCENT_ARRAY to a clip width and composites the foreground and background
 * bitmaps on saved layers. stopDraw cancels the runnable, releases the thread and marks the view
 * stopped. Nothing is drawn until both bitmaps are set.
 */
package com.talriza.chat.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talriza.chat.net.R;

import app.storage2.HandlerThreadManager;

public class TurnPlayPicView extends View {

    public static final String TAG = "TurnPlayPicView";
    public static final int TURN_PLAY_TYPE_LR = 1;
    public static final int TURN_PLAY_TYPE_CIRCLE = 2;
    /**
     * Delay in milliseconds between animation steps; the pauses at each end use 400 instead.
     */
    public static final int TURN_PLAY_TIMES = 100;// 两次播放间隔
    public static final int TURN_PLAY_STOP = 101;

    private Context context;
    private int viewHeight;// 动画View控件的高度
    private HandlerThreadManager.WorkerThread playHandle;

    /**
     * Indexed by a step from 0 to 10; the uneven gaps make the transition start slowly and speed
     * up toward the end.
     */
    public static int[] PERCENT_ARRAY = {0, 1, 3, 5, 8, 13, 22, 35, 51, 73, 100};// 11个百分比的数组
    PaintFlagsDrawFilter drawFilter;
    PorterDuffXfermode xferMode;
    Bitmap mBitmap;
    Bitmap mBgBitmap;

    private int viewWidth;// 动画View控件的宽度
    private int type;

    RectF drawRect;
    private Paint paint = new Paint();

    int radius = 0;
    /**
     * Written on the caller's thread and read by the runnable on the worker thread, hence
     * volatile.
     */
    volatile boolean stopped = false;

    public boolean mInvert = false;
    public static int handle_count = 0;
    /**
     * Each instance takes a distinct thread name, which stopDraw renews so that the next startDraw
     * obtains a fresh worker thread.
     */
    public String handle_name = "TurnPlay" + (handle_count++);
    public Runnable mRunnableTurn;// 播放动画

    private void initPaints(Context context, AttributeSet attrs) {
        this.context = context;
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.transparent));
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        xferMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        drawFilter = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.DITHER_FLAG);
    }

    /**
     * Removing before posting keeps at most one pending run of the runnable; nothing is posted
     * once stopped, or before startDraw has set up the thread.
     */
    private void scheduleNext(int delayTime) {
        if (!stopped && playHandle != null && mRunnableTurn != null) {
            playHandle.removeCallbacks(mRunnableTurn);
            playHandle.postDelayed(mRunnableTurn, delayTime);
        }
    }

    /**
     * Stops and redraws at step 0, which in wipe mode shows only the background bitmap.
     */
    public void drawAfter() {
        stopDraw();
        radius = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mBgBitmap == null) {
            return;
        }
        // The size is captured from the canvas only once, so later size changes are not picked up.
        if (viewWidth == 0) {
            viewWidth = canvas.getWidth();
            viewHeight = canvas.getHeight();
        }

        if (mBitmap.isRecycled() || mBgBitmap.isRecycled()) {
            return;
        }

        int color = getResources().getColor(R.color.random_col_1);
        canvas.drawColor(color);

        int sc = canvas.saveLayer(drawRect, paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        int imgWidth = viewWidth;
        int imgHeight = viewHeight;
        // Circle mode reads the array backwards. In wipe mode, radius 5 gives 13 percent, so a
        // 400px wide view has clipWidth 52; in circle mode, radius 2 reads index 8, which is 51
        // percent.
        int percent = PERCENT_ARRAY[type == TURN_PLAY_TYPE_LR ? radius : (10 - radius)];
        try {
            int clipWidth = imgWidth * percent / 100;
            int midY = imgHeight / 2;
            int midX = imgWidth / 2;
            // In the first layer, the circle XORed with the foreground bitmap leaves the
            // foreground only outside the circle. In the second layer, the circle with SRC_IN
            // draws the background only inside it, so a circle of radius clipWidth reveals the
            // background.
            if (type == TURN_PLAY_TYPE_CIRCLE) {
                drawRect = new RectF(0, 0, viewWidth, viewHeight);
                Paint mPaint = new Paint();
                mPaint.setAntiAlias(false);
                mPaint.setColor(color);
                canvas.drawCircle(midX, midY, clipWidth, mPaint);

                paint.setXfermode(xferMode);
                canvas.drawBitmap(mBitmap, null, drawRect, paint);
                paint.setXfermode(null);
                canvas.restoreToCount(sc);

                int sc2 = canvas.saveLayer(drawRect, paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, clipWidth, mPaint);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(mBgBitmap, null, drawRect, mPaint);
                canvas.restoreToCount(sc2);

            } else {
                drawRect = new RectF(0, 0, viewWidth, viewHeight);
                // The foreground is clipped to x below clipWidth-1, a translucent divider is drawn
                // at clipWidth-1, and the second layer clips the background to clipWidth onward.
                // With clipWidth 52, the foreground covers x<51, the line sits at 51 and the
                // background starts at 52.
                canvas.clipRect(0, 0, clipWidth > 0 ? (clipWidth - 1) : 0, viewHeight);
                canvas.drawBitmap(mBitmap, null, drawRect, paint);
                if (clipWidth > 0) {
                    Paint mPaint = new Paint();
                    mPaint.setAntiAlias(false);
                    mPaint.setColor(getResources().getColor(R.color.white_70_p));
                    canvas.drawLine(clipWidth - 1, 0, clipWidth - 1, viewHeight, mPaint);
                }
                canvas.restoreToCount(sc);

                int sc2 = canvas.saveLayer(drawRect, paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                canvas.clipRect(clipWidth, 0, viewWidth, viewHeight);
                canvas.drawBitmap(mBgBitmap, null, drawRect, paint);
                canvas.restoreToCount(sc2);
            }
        } catch (Exception ignored) {
        }


    }

    /**
     * stopDraw zeroes radius, so it is set to 10 afterwards; in wipe mode step 10 makes the
     * foreground fill the view.
     */
    public void pauseDraw() {
        stopDraw();
        radius = 10;
        invalidate();
    }

    /**
     * Reuses the runnable if it still exists; after stopDraw, both the runnable and the thread are
     * created anew. mInvert is not reset, so if the last run was descending, the first step only
     * flips mInvert back, with a 400ms pause.
     */
    public void startDraw(int delayTime) {
        if (mRunnableTurn == null) {
            playHandle = HandlerThreadManager.getInstance().obtainThread(handle_name);
            mRunnableTurn = new Runnable() {
                @Override
                public void run() {
                    if (stopped) {
                        return;
                    }
                    // The cycle steps up by one every 100ms to 10, flips mInvert and holds for
                    // 400ms, steps down to 0, flips back and holds for 400ms, then repeats.
                    // postInvalidate is used because this runs on the worker thread.
                    if (radius < 10 && mInvert == false) {
                        radius += 1;
                        if (radius > 10) {
                            radius = 10;
                        }
                        setRadius(radius);
                        postInvalidate();
                        scheduleNext(TURN_PLAY_TIMES);
                    } else if (radius == 10 && mInvert == false) {
                        mInvert = true;
                        setRadius(radius);
                        postInvalidate();
                        scheduleNext(400);
                    } else if (mInvert == true && radius > 0) {
                        radius -= 1;
                        if (radius < 0) {
                            radius = 0;
                        }
                        setRadius(radius);
                        postInvalidate();
                        scheduleNext(TURN_PLAY_TIMES);
                    } else if (mInvert == true && radius == 0) {
                        mInvert = false;
                        setRadius(radius);
                        postInvalidate();
                        scheduleNext(400);
                    }
                }
            };
        }
        radius = 0;
        stopped = false;
        // With a delay, the starting frame is drawn at once and the first step waits; with no
        // delay, the first step is posted immediately.
        if(delayTime > 0) {
            postInvalidate();
            scheduleNext(delayTime);
        } else {
            scheduleNext(0);
        }
    }

    /**
     * Releasing the thread and nulling the runnable makes the next startDraw build both again
     * under a new name.
     */
    public void stopDraw() {
        if (mRunnableTurn != null && playHandle != null) {
            playHandle.removeCallbacks(mRunnableTurn);
            playHandle.release();
            mRunnableTurn = null;
            handle_name = "TurnPlay" + (handle_count++);
        }
        radius = 0;
        stopped = true;
    }

    public TurnPlayPicView(Context context) {
        super(context);
    }

    public TurnPlayPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    public TurnPlayPicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context, attrs);
    }

    public Bitmap getmBgBitmap() {
        return mBgBitmap;
    }

    public Bitmap getmFgBitmap() {
        return mBitmap;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setmBgBitmap(Bitmap mBgBitmap) {
        this.mBgBitmap = mBgBitmap;
    }

    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }
}
