/*
 * Lays out in code a dark horizontal bar of three text views: a close mark, the tip and an action
 * text, each filled in by its own setter. The close mark does nothing until setCloseListener is
 * called; from then on a tap hides the whole bar before any listener runs. The action likewise has
 * no click behaviour until setRightActionListener gives it one.
 */
package com.tn.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A one-line notice bar (e.g. "network error"): a close mark, the tip text and a text action on
 * the right (e.g. "try again").
 */
public class TipBar extends LinearLayout {
    private final TextView close;
    private final TextView tip;
    private final TextView rightAction;

    public TipBar(Context context) {
        this(context, null);
    }

    public TipBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#E6323232"));
        // One 10dp value pads the bar on all sides and also spaces the close mark and the action
        // away from the tip.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        close.setPadding(0, 0, pad, 0);
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tip = new TextView(context);
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Zero width with weight 1 gives the tip all the width left over, which pushes the action
        // to the right edge whatever the tip's length.
        addView(tip, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        rightAction = new TextView(context);
        rightAction.setTextColor(Color.parseColor("#FE2C55"));
        rightAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        rightAction.setPadding(pad, 0, 0, 0);
        addView(rightAction, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTip(CharSequence text) {
        tip.setText(text);
    }

    public void setRightActionText(CharSequence text) {
        rightAction.setText(text);
    }

    public void setRightActionListener(View.OnClickListener listener) {
        rightAction.setOnClickListener(listener);
    }

    /** The close mark hides the bar, then tells the listener. */
    public void setCloseListener(View.OnClickListener listener) {
        // Hiding happens first, so the bar goes away even when listener is null; calling
        // setCloseListener again replaces this wrapper.
        close.setOnClickListener(v -> {
            setVisibility(GONE);
            if (listener != null) listener.onClick(v);
        });
    }
}
