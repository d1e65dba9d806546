/*
 * Scales and shifts sticker items according to how far the list has been scrolled horizontally.
 * The scroll listener adds each dx to scrollOffset and then calls update, which passes every
 * attached child that has an adapter position to change. change works out the current item index
 * and the fraction scrolled into it from scrollOffset and itemExtent. initConfig must run before
 * the first scroll, update or getCurrentPosition call, because an itemExtent of zero makes the
 * integer divisions throw.
 */
package com.talriza.chat.camera.recorder.activity.record.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.camera.widget.AdsorptionCenterRecyclerView;

import app.util2.AndroidUtils;

public class StickerRecyclerView extends AdsorptionCenterRecyclerView {
    float scaleStep;
    float translateStep;
    int itemExtent;
    private int scrollOffset;

    public StickerRecyclerView(Context context) {
        super(context);
        setupScrollListener(context);
    }

    public StickerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScrollListener(context);
    }

    public StickerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupScrollListener(context);
    }

    public void change(int position, View itemView) {
        // With itemExtent 100, scaleStep 0.2, translateStep 10 and scrollOffset 250, offset is 50
        // and index is 2. Item 2 gets scale 1.1 and shift -15, item 3 gets scale 1.1 and shift -5,
        // items 0 and 1 shift -20, and later items stay at scale 1 and shift 0.
        float offset = Math.abs(scrollOffset % itemExtent);
        int index = Math.abs(scrollOffset / itemExtent);
        if (position == -1) {
            return;
        }
        boolean isRtl = AndroidUtils.isRtlLayout();

        float scale = 1f;
        float translate = 0;

        if (position == index) {
            scale = 1f + scaleStep - (scaleStep * (offset / itemExtent));
            translate = 0 - translateStep - (translateStep * (offset / itemExtent));
        } else if (position == index + 1) {
            scale = 1f + scaleStep * (offset / itemExtent);
            translate = 0 - (translateStep * (offset / itemExtent));
        } else if (position < index) {
            translate = translateStep * -2;
        }
        // In right-to-left layouts the shift is mirrored, so items move toward the other edge.
        itemView.setTranslationX(isRtl ? -translate : translate);
        itemView.setScaleX(scale);
        itemView.setScaleY(scale);
    }

    public void initConfig(int itemExtent, float translateStep, float scaleStep) {
        this.itemExtent = itemExtent;
        this.translateStep = translateStep;
        this.scaleStep = scaleStep;
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing the accumulated offset makes the index and fraction restart from item 0.
        scrollOffset = 0;
    }

    public void update() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                change(position, child);
            }
        }
    }

    private void setupScrollListener(final Context context) {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dx;
                update();
            }
        });
    }

    public int getCurrentPosition() {
        return Math.abs(scrollOffset / itemExtent);
    }
}
