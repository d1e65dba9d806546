/*
 * A small horizontal badge with a logo image followed by a short caption, built in code with no
 * layout file. Each constructor goes through initView, which creates both children and leaves the
 * badge hidden (GONE). Callers must make it visible themselves and can restyle only the caption
 * through the two setters.
 */
package com.cloud.hisavana.sdk.api.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import res.DrawableRes;
import res.StringRes;

public class PsMarkView extends LinearLayout {
    /**
     * Kept so the setters can restyle the caption after construction; the logo image is not kept.
     */
    private TextView textView;

    public PsMarkView(Context context) {
        this(context, null);
    }

    public PsMarkView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PsMarkView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView();
    }

    /**
     * Runs once per instance from the three-argument constructor; adding the logo before the
     * caption places it first in the horizontal row.
     */
    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        ImageView imageView = new ImageView(getContext());
        this.textView = new TextView(getContext());
        // Set as the background, so the logo's size comes from the drawable because of
        // WRAP_CONTENT.
        imageView.setBackgroundResource(DrawableRes.tornetra_ps_logo);
        addView(imageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // With no unit given this is 8 scaled pixels; setTextSize below uses the same unit.
        this.textView.setTextSize(8.0f);
        this.textView.setTextColor(Color.WHITE);
        this.textView.setText(getContext().getText(StringRes.download_by_palmstore));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // setMarginStart takes raw pixels, so this gap is 6 px, not 6 dp, and looks narrower on
        // dense screens.
        layoutParams.setMarginStart(6);
        addView(this.textView, layoutParams);
        // Lines up the caption with the logo.
        setGravity(Gravity.CENTER_VERTICAL);
        // Starts hidden and takes no space in a parent layout until a caller sets it visible.
        setVisibility(View.GONE);
    }

    /**
     * Changes only the caption colour; the default is white.
     */
    public void setTextColor(int color) {
        TextView textView = this.textView;
        if (textView == null) {
            return;
        }
        textView.setTextColor(color);
    }

    public void setTextSize(float size) {
        TextView textView = this.textView;
        if (textView == null) {
            return;
        }
        textView.setTextSize(size);
    }
}
