/*
 * Scrolls a line of text across a TextureView, drawing frames on a background HandlerThread rather
 * than the UI thread. setText measures the text, picks the start offset for the first text, and
 * posts one static frame. startScroll creates the thread on first use and sends tick message 1,
 * which the handler answers by drawing a frame through scrollStep and re-sending itself after 30
 * ms. Messages 2 and 100 cancel pending ticks, and scrollStep sends 100 when a pass ends and
 * looping is off. stopScroll makes frames draw nothing, and release clears the queue and quits the
 * thread.
 */
package com.talriza.chat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.WindowManager;

import com.talriza.chat.R;
import testing.MonkeyDetector;

import java.lang.ref.WeakReference;

public class MarqueeTextView2 extends TextureView {
    public Context mContext;
    private String text;
    private TextPaint paint;
    private float textSize = 100;
    private int textColor = 0xFFFFFFFF;
    private boolean textApplied = false;
    private int textWidth = 0;                // 文本长度
    private float baseline = 0;
    private int scrollOffset = 0;
    private int loopOffset = 0;
    private int scrollSpeed = 2;
    private int gravity;                // 开始滚动位置，0从左，1从右
    private int direction;                // 滚动方向，0向左，1向右
    private int gap = 30;                 // 结束文字和开始文字距离
    private boolean loop;                // 是否循环滚动

    private Handler handler = null;
    private HandlerThread handlerThread = null;
    /**
     * Volatile because it is written on the UI thread and read by scrollStep on the handler
     * thread.
     */
    private volatile boolean stopped = false;// 外部操作是否暂停
    /**
     * Only ever set to true, so drawStatic draws at most once for the life of the view.
     */
    private boolean drawing = false;        // 首帧是否已绘制
    public interface OnMarqueeListener {
    }
    OnMarqueeListener listener;
    private static class MarqueeHandler extends Handler {
        /**
         * Held weakly so queued ticks do not keep the view alive; a cleared reference just skips
         * the frame.
         */
        private final WeakReference<MarqueeTextView2> owner;

        MarqueeHandler(MarqueeTextView2 owner, Looper looper) {
            super(looper);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (owner.get() != null) {
                        owner.get().scrollStep();
                    }
                    removeMessages(1);
                    // While MonkeyDetector.isUserMonkey() returns true no next tick is scheduled,
                    // so scrolling stops after this frame.
                    if (!MonkeyDetector.isUserMonkey()) {
                        sendEmptyMessageDelayed(1, 30);
                    }
                    break;
                case 100:
                case 2:
                    // Removing message 1 breaks the self-rescheduling loop, and the view keeps
                    // showing its last frame until startScroll sends a new tick.
                    removeMessages(1);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public MarqueeTextView2(Context context) {
        this(context, null);
    }

    public MarqueeTextView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initAttributes(attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        // Reads colour, size, loop, gravity, direction and speed by styleable index. The defaults
        // are white, 48 px, no loop, gravity 0, direction 0 and 2 px per tick.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MarqueeTextView2, defStyleAttr, 0);
        textColor = ta.getColor(4, 0xFFFFFFFF);
        textSize = ta.getDimension(5, 48);
        loop = ta.getBoolean(1, false);
        gravity = ta.getInt(3, 0);
        direction = ta.getInt(0, 0);
        scrollSpeed = ta.getInt(2, 2);
        ta.recycle();

        paint = new TextPaint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        // Non-opaque so the areas cleared in each frame show what lies behind the view.
        setOpaque(false);
    }

    private void drawStatic() {
        if (drawing) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        drawing = true;
        Canvas canvas = lockCanvas();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int dh = getHeight() - paddingTop - paddingBottom;
        // Text is placed at the vertical centre of the padded area, shifted by the font's bottom
        // metric.
        int initPosY = paddingTop + dh / 2;
        if (canvas != null && isAttachedToWindow() && isAvailable()) {
            float faceSize = paint.measureText(text);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.drawText(text, 0, baseline + initPosY, paint);
            // With a 600 px view and a 30 px gap, 400 px of text gives 830 > 600, so the copy
            // follows at 430. 200 px of text gives 430, so the copy is drawn a full view width
            // away at 600.
            if (2 * faceSize + gap > getMeasuredWidth()) {
                // loopOffset records where the second copy sits so scrollStep can restart a pass
                // from it.
                loopOffset = (int) (faceSize + gap);
                canvas.drawText(text, loopOffset, baseline + initPosY, paint);
            } else {
                loopOffset = getMeasuredWidth();
                canvas.drawText(text, getMeasuredWidth(), baseline + initPosY, paint);
            }

            unlockCanvasAndPost(canvas);
        }
    }

    public void setText(final String text) {
        if (!TextUtils.isEmpty(text)) {
            applyText(text);
            textApplied = true;
            // Posted to the view's message queue, so the static frame is drawn on the UI thread
            // after setText returns.
            post(this::drawStatic);
        }
    }

    /**
     * Synchronized with scrollStep and reset, so the handler thread never draws with a
     * half-updated text or offset.
     */
    private synchronized void applyText(String text) {
        this.text = text;
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        textWidth = (int) paint.measureText(this.text);
        baseline = paint.getFontMetrics().bottom;
        int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // The start offset is chosen only for the first text; later texts keep scrolling from the
        // current position. Any gravity other than 0 starts at the right, using the display width
        // less horizontal padding.
        if (!textApplied) {
            if (gravity == 0) {
                scrollOffset = 0;
            } else {
                scrollOffset = width - getPaddingLeft() - getPaddingRight();
            }
        }
    }

    public void setOnMarqueeListener(OnMarqueeListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the handler thread once per tick.
     */
    private synchronized void scrollStep() {
        if (stopped) {
            return;
        }
        Canvas canvas = lockCanvas();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int dw = getWidth() - paddingLeft - paddingRight;
        int dh = getHeight() - paddingTop - paddingBottom;
        int initPosY = paddingTop + dh / 2;
        if (direction == 0) {        //向左
            // Moving left, a pass ends once the text's right end has passed the left edge. The
            // next pass starts from loopOffset, where the trailing copy was drawn, so the strip
            // continues without a jump.
            if (scrollOffset <= -textWidth) {
                if (!loop) {
                    handler.sendEmptyMessage(100);
                }
                scrollOffset = loopOffset;
            } else {
                scrollOffset -= scrollSpeed;
            }
        } else {
            // Moving right, a pass ends once the offset reaches the content width, and the text
            // restarts just off the left edge at minus its width.
            if (scrollOffset >= dw) {
                if (!loop) {
                    handler.sendEmptyMessage(100);
                }
                scrollOffset = -textWidth;
            } else {
                scrollOffset += scrollSpeed;
            }
        }
        // With no text the locked canvas is posted back unchanged, though the offset has still
        // advanced.
        if (TextUtils.isEmpty(text)) {
            if (canvas != null) {
                unlockCanvasAndPost(canvas);
            }
            return;
        }
        if (canvas != null && !stopped && isAttachedToWindow() && isAvailable()) {
            float faceSize = paint.measureText(text);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.drawText(text, scrollOffset, baseline + initPosY, paint);
            // Same spacing rule as drawStatic, measured from the current offset, so loopOffset
            // tracks the trailing copy in every frame.
            if (2 * faceSize + gap > getMeasuredWidth()) {
                loopOffset = (int) (scrollOffset + faceSize + gap);
                canvas.drawText(text, loopOffset, baseline + initPosY, paint);
            } else {
                loopOffset = scrollOffset + getMeasuredWidth();
                canvas.drawText(text, scrollOffset + getMeasuredWidth(), baseline + initPosY, paint);
            }
            unlockCanvasAndPost(canvas);
        }
    }

    public void startScroll() {
        stopped = false;
        // The thread and handler are created once and reused; later calls only clear the flag and
        // send a new tick.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("MarqueeText");
            handlerThread.start();
            handler = new MarqueeHandler(MarqueeTextView2.this, handlerThread.getLooper());
        }
        handler.sendEmptyMessage(1);
    }

    public void stopScroll() {
        this.stopped = true;
    }

    public synchronized void reset() {
        // Unlike applyText, this uses the view's own width, not the display width, for the
        // right-side start.
        int mDefaultWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (gravity == 0) {
            scrollOffset = 0;
        } else {
            scrollOffset = mDefaultWidth;
        }
    }

    public void release() {
        if (null != handler) {
            // Drops queued ticks before the looper is quit, which ends the thread.
            handler.removeCallbacksAndMessages(null);
        }
        if (null != handlerThread) {
            handlerThread.quit();
        }
    }
}
