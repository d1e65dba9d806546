/*
 * A seek bar that reports the thumb's pixel x, the vertical center and the progress to one
 * SeekChangeListener on each progress change and resize, so other views can follow the thumb. The
 * x treats progress as a percent of the track between the paddings and counts from the end side in
 * right-to-left layouts.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.util2.AndroidUtils;

public class TextSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener{

    private int paddingSum;
    private int progress;
    private SeekChangeListener seekListener;
    private float thumbX;
    private float centerY;
    private int viewHeight;
    private int viewWidth;

    public TextSeekBar(Context context) {
        super(context);
        initListener(context);
    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener(context);
    }

    public TextSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListener(context);
    }

    private void initListener(Context context) {
        // The bar is its own OnSeekBarChangeListener; setting another would replace it and stop
        // the reports.
        setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
        // Nothing is computed without a listener. Example: width 400, paddings 20 and 20 and
        // progress 25 give 360 * 25 / 100 + 20 = 110, or 290 in RTL, where 75 is used.
        if (seekListener != null) {
            progress = getProgress();

            if(AndroidUtils.isRtlLayout()){
                //逆序
                thumbX = (viewWidth - paddingSum) * (100 - progress) * 1.0f / 100 + getPaddingStart();
            }else{
                //顺序
                thumbX = (viewWidth - paddingSum) * progress * 1.0f / 100 + getPaddingStart();
            }
            seekListener.onSeekPositionChanged(thumbX, centerY,progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    public void setOnSeekChangeListener(SeekChangeListener listener) {
        this.seekListener = listener;
    }

    public interface SeekChangeListener {
        void onSeekPositionChanged(float x, float y, int progress);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Caches the sizes that onProgressChanged uses; before the first call they are 0, which
        // puts the thumb at the start padding.
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        centerY = (h * 1.0f ) / 2;

        paddingSum = getPaddingStart() + getPaddingEnd();
        progress = getProgress();

        if(AndroidUtils.isRtlLayout()){
            //逆序
            thumbX = (viewWidth - paddingSum) * (100 - progress) * 1.0f / 100 + getPaddingStart();
        }else{
            //顺序
            thumbX = (viewWidth - paddingSum) * progress * 1.0f / 100 + getPaddingStart();
        }
        if (null != seekListener) {
            seekListener.onSeekPositionChanged(thumbX, centerY,progress);
        }
    }
}
