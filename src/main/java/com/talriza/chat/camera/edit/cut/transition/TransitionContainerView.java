package com.talriza.chat.camera.edit.cut.transition;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talriza.chat.camera.edit.bean.TimedFlag;
import com.talriza.chat.camera.edit.bean.VideoTransitionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The transition menu of the editor's transition page (app.ui.VideoEditTransitionFragment): a row of transition
 * choices ({@link TimedFlag}: kind = the engine's transition type, -1 = none) and an "apply to all" button. Tapping a
 * choice selects it and asks the listener to apply it to the current clip (isSticker false); "apply to all" asks
 * for the selected choice on every clip (isSticker true). The listener answers whether the choice was taken; only
 * then the selection moves.
 * The engine offers no list of its transition types: the menu holds "none" and types 0..{@value #TYPE_COUNT}-1,
 * labelled by number.
 */
public class TransitionContainerView extends FrameLayout {

    /** Told of a chosen transition; true when it was applied. */
    public interface OnTransitionSelectListener {
        boolean onTransitionSelected(View view, TimedFlag flag, boolean isSticker);
    }

    static final int TYPE_COUNT = 6;

    private final List<TimedFlag> flags = new ArrayList<>();
    private final List<TextView> items = new ArrayList<>();
    private LinearLayout row;
    private TextView applyAll;
    private OnTransitionSelectListener listener;
    private int selected = 0;
    private boolean paused;

    public TransitionContainerView(Context context) {
        super(context);
    }

    public TransitionContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransitionContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Builds the menu once and keeps the listener. */
    public void initView(OnTransitionSelectListener listener) {
        this.listener = listener;
        if (row != null) {
            return;
        }
        flags.add(new TimedFlag(-1, "None", 0));
        for (int type = 0; type < TYPE_COUNT; type++) {
            flags.add(new TimedFlag(type, String.valueOf(type + 1), 0));
        }
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(row);
        column.addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < flags.size(); i++) {
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(flags.get(i).label);
            item.setTextColor(Color.WHITE);
            item.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(56), dp(56));
            lp.setMargins(dp(6), dp(8), dp(6), dp(8));
            item.setOnClickListener(v -> onItemClick(v, index));
            row.addView(item, lp);
            items.add(item);
        }
        applyAll = new TextView(getContext());
        applyAll.setText("Apply to all");
        applyAll.setTextColor(Color.WHITE);
        applyAll.setPadding(dp(12), dp(8), dp(12), dp(8));
        applyAll.setOnClickListener(v -> {
            if (!paused && this.listener != null) {
                this.listener.onTransitionSelected(v, flags.get(selected), true);
            }
        });
        column.addView(applyAll, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshItems();
    }

    private void onItemClick(View view, int index) {
        if (paused || listener == null) {
            return;
        }
        if (listener.onTransitionSelected(view, flags.get(index), false)) {
            selected = index;
            refreshItems();
        }
    }

    /** Marks the clip's transition (null: none). forceUpdate redraws even when the mark stays. */
    public void selectTransition(VideoTransitionModel transition, boolean forceUpdate) {
        int index = 0;
        if (transition != null) {
            for (int i = 0; i < flags.size(); i++) {
                if (flags.get(i).kind == transition.getTransitionId()) {
                    index = i;
                    break;
                }
            }
        }
        if (index != selected || forceUpdate) {
            selected = index;
            refreshItems();
        }
    }

    private void refreshItems() {
        for (int i = 0; i < items.size(); i++) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(6));
            bg.setColor(Color.parseColor("#33FFFFFF"));
            if (i == selected) {
                bg.setStroke(dp(2), Color.parseColor("#FFFE2C55"));
            }
            items.get(i).setBackground(bg);
            flags.get(i).active = i == selected;
        }
    }

    /** Taps are ignored while the page is paused. */
    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}
