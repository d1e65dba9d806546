/*
 * Wraps a VsSeekBar, inflated from a layout and pinned to the bottom at a fixed height, and draws
 * the current progress number above the thumb. The inner bar reports changes through onSeekChange,
 * which stores the thumb x and value, redraws, and forwards the value to an optional
 * SeekBar.OnSeekBarChangeListener. The stylemode attribute set to 1 selects a compact look:
 * another progress drawable, a thinner track, smaller text and a lower text baseline.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.talriza.chat.R;

import app.util2.AndroidUtils;

/**
 * 带进度文字的seekBar
 */
public class SeekBarTextView extends FrameLayout implements VsSeekBar.SeekChangeListener {

    /**
     * Off by default, so no number is drawn until setIsShowText(true).
     */
    private boolean showText = false;
    private Paint textPaint;
    /**
     * Thumb x reported by the inner bar, used as the text center because the paint aligns text to
     * the center.
     */
    private float textX;
    private int progress;
    private VsSeekBar seekBar;
    /**
     * Read from the stylemode attribute; 0 unless set, and only 1 changes the look.
     */
    private int style;
    private SeekBar.OnSeekBarChangeListener seekListener;

    public SeekBarTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SeekBarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SeekBarTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Attributes must be read before the inner bar is set up, since style decides its drawable and
     * track height.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SeekBarTextView);
            int n = array.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = array.getIndex(i);
                switch (attr) {
                    case R.styleable.SeekBarTextView_stylemode:
                        style = array.getInt(attr, 0);
                        break;
                    default:
                        break;
                }
            }
            array.recycle();
        }

        // Without this a FrameLayout skips onDraw, and the progress text would never appear.
        setWillNotDraw(false);
        View view = LayoutInflater.from(context).inflate(R.layout.view_seekbar, this, false);
        // The bar takes the full width and a fixed height at the bottom, leaving room above it for
        // the text.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp_35));
        lp.gravity = Gravity.BOTTOM;
        addView(view, lp);
        seekBar = view.findViewById(R.id.seek_bar);
        if (style == 1) {
            seekBar.setProgressDrawable(context.getDrawable(R.drawable.seekbar_progress_hint));
            seekBar.setseekBarBgHeight(4);
        }
        seekBar.setOnSeekChangeListener(this);
        // 绘制文本的画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextAlign(Paint.Align.CENTER);// 设置文本居中
        textPaint.setShadowLayer(3.0f, 0, 0, Color.parseColor("#4D000000"));
        if (style == 1) {
            textPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.font_12));
        } else {
            textPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.font_14));
        }

    }

    public int getprogress() {
        return progress;
    }

    /**
     * Children are laid out again only when this view's bounds change.
     */
    @Override
    protected void onLayout(boolean change, int l, int t, int r, int b) {
        if (change)
            super.onLayout(change, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制文本
        if (showText) {
            // The baseline is measured up from the bottom edge: 30 dp in the compact style, 37 dp
            // otherwise.
            if (style == 1) {
                canvas.drawText(progress + "", textX, getHeight() - AndroidUtils.dpToPxInt(getContext(), 30), textPaint);
            } else {
                canvas.drawText(progress + "", textX, getHeight() - AndroidUtils.dpToPxInt(getContext(), 37), textPaint);
            }
        } else {
            // When hidden, an empty string is drawn, so nothing shows.
            canvas.drawText("", textX, getHeight() - AndroidUtils.dpToPxInt(getContext(), 30), textPaint);
        }
    }

    @Override
    public void onSeekChange(float x, float progressToString, int progress, boolean fromUser) {
        this.textX = x;
        this.progress = progress;
        invalidate();//刷新视图
        if (seekListener != null) {
            // The SeekBar argument is always null here, so the listener must not use it.
            seekListener.onProgressChanged(null, progress, fromUser);
        }
    }


    /**
     * 设置是否显示文本
     */
    public void setIsShowText(boolean isShow) {
        this.showText = isShow;
        invalidate();
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarChangeListener) {
        this.seekListener = seekBarChangeListener;
    }


    /**
     * Delegates to the inner bar; the stored progress follows only through onSeekChange.
     */
    public void setProgress(int progress) {
        this.seekBar.setProgress(progress);
    }

}
