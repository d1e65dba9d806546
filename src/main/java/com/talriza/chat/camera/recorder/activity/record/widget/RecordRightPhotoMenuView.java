/*
 * Builds the right-hand column for photo mode, with a filter item and a text item, each a
 * clickable container with a text label. The labels are pushed sideways at construction. On the
 * first global layout a task slides them in after 200 ms, and a second task slides them out 3000
 * ms after that slide-in starts. Both tasks and any running label animations are dropped when the
 * view detaches.
 */
package com.talriza.chat.camera.recorder.activity.record.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.talriza.chat.net.R;

import app.util2.AndroidUtils;

public class RecordRightPhotoMenuView extends LinearLayout {
    public View filterView;
    public TextView filterTv;

    public View textView;
    public TextView textTv;

    private Space spaceView;

    public RecordRightPhotoMenuView(Context context) {
        super(context);
        init(context);
    }

    public RecordRightPhotoMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordRightPhotoMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private Runnable hideTextTask;
    private Runnable showTextTask;
    /**
     * Sideways distance in pixels, 80 dp, with its sign flipped under right-to-left layout.
     */
    int textOffsetX;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Schedules the label slide-in, then unregisters itself, so it runs only on the first
            // layout.
            RecordRightPhotoMenuView.this.scheduleShowText();
            RecordRightPhotoMenuView.this.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    };

    private long hideDelayMs = 3000;

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_photo_record_right_menu, this);
        filterTv = findViewById(R.id.record_video_filter_tv);
        filterView = findViewById(R.id.record_video_filter);
        textTv = findViewById(R.id.record_video_text_tv);
        textView = findViewById(R.id.record_video_text);
        spaceView = findViewById(R.id.space);
        textOffsetX = AndroidUtils.dpToPxInt(getContext(), 80);
        if (AndroidUtils.isRtlLayout()) {
            textOffsetX = -textOffsetX;
        }
        // Only translation is set; visibility and alpha are left as inflated.
        filterTv.setTranslationX(textOffsetX);
        textTv.setTranslationX(textOffsetX);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private boolean isSmallScreen() {
        int screenWidth = AndroidUtils.getScreenWidth(getContext());
        return screenWidth < 720;
    }

    public void setRecordModel(boolean isDuet) {
        // The spacer is only hidden here; a later call with false does not show it again.
        if (isDuet || isSmallScreen()) {
            spaceView.setVisibility(GONE);
        }
    }

    /**
     * Both items share one listener, which receives the clicked container.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        filterView.setOnClickListener(listener);
        textView.setOnClickListener(listener);
    }

    /**
     * The slide-out leaves the labels laid out at alpha 0; their visibility does not change.
     */
    private void animateTextsOut(int duration) {
        filterTv.animate().translationX(textOffsetX).alpha(0f).setDuration(duration).start();
        textTv.animate().translationX(textOffsetX).alpha(0f).setDuration(duration).start();
    }

    private void animateTextsIn(int duration) {
        filterTv.animate().translationX(0).alpha(1f).setDuration(duration).start();
        textTv.animate().translationX(0).alpha(1f).setDuration(duration).start();

        // For example, the slide-in starts at 200 ms, the slide-out at 3200 ms, and it ends at
        // 3700 ms.
        postDelayed(hideTextTask = () -> animateTextsOut(duration), hideDelayMs);
    }

    private void scheduleShowText() {
        postDelayed(showTextTask = () -> animateTextsIn(500), 200);
    }

    public int getCenterY() {
        int itemHeight = AndroidUtils.dpToPxInt(getContext(), 48);
        int deviceHeight = AndroidUtils.getScreenHeight(getContext());
        // Same formula as RecordRightMenuView.getCenterY: the leftover height after five 48 dp
        // items, times 150/411 in integer math, plus three items.
        int space = (deviceHeight - itemHeight  * 5) * 150/411;
        return space + itemHeight * 3;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the posted tasks keeps them from animating the labels after detach.
        if (hideTextTask != null) removeCallbacks(hideTextTask);
        if (showTextTask != null) removeCallbacks(showTextTask);
        filterTv.animate().cancel();
        textTv.animate().cancel();
    }
}
