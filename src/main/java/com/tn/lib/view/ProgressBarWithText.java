/*
 * Builds in code a centred horizontal row holding an indeterminate spinner and, after it, a grey
 * text that reads "Loading…" until setText replaces it.
 */
package com.tn.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small spinner with a line of text beside it ("Loading…"), for list footers and headers.
 */
public class ProgressBarWithText extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView textView;

    public ProgressBarWithText(Context context) {
        this(context, null);
    }

    public ProgressBarWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 20dp is both the spinner's width and height and, halved, the text's left gap: at density
        // 2 that is a 40px spinner and a 20px gap.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setPadding(size / 2, 0, 0, 0);
        textView.setText("Loading…");
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        // Replaces only the label; the spinner keeps turning whatever text is shown.
        textView.setText(text);
    }
}
