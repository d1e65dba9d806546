/*
 * Builds an empty or error page in code rather than from a layout. The constructor adds five
 * children to a vertical, centred layout, and setStyle shows or hides four of them by a fixed
 * table per style. The accessors set texts, colours, the image and click listeners directly on the
 * child views. getStyle and getDefaultImage return the last values given.
 */
package com.tn.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Empty / error state of a page: an image, a title, a description, a tappable tip line
 * ("retry") and a button, stacked in the middle. The style decides which of them show.
 */
public class DefaultView extends LinearLayout {

    public enum DefaultViewStyle {
        STYLE_ALL, STYLE_NO_BTN, STYLE_DES, STYLE_DESC_TIP, STYLE_IMAGE_DES, STYLE_IMAGE_DESC_BTN,
        STYLE_IMAGE_DESC_TIP
    }

    private final ImageView defaultImage;
    private final TextView titleText;
    private final TextView descText;
    private final TextView tipOperationText;
    private final TextView btn;
    private DefaultViewStyle style = DefaultViewStyle.STYLE_ALL;
    private int defaultImageRes;

    public DefaultView(Context context) {
        this(context, null);
    }

    public DefaultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = dp(12);
        // Views stack in the order they are added: image, title, description, tip, button.
        defaultImage = new ImageView(context);
        addView(defaultImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleText = text(context, 16, Color.parseColor("#222222"), pad);
        // pad / 2 halves the pixel value: at density 1.75 pad is 21 px, so this margin is 10 px.
        descText = text(context, 13, Color.parseColor("#888888"), pad / 2);
        // The description gets the tv_desc id, so code holding this view can find it with
        // findViewById.
        descText.setId(com.talriza.chat.net.R.id.tv_desc);
        tipOperationText = text(context, 14, Color.parseColor("#2F80ED"), pad);
        btn = text(context, 14, Color.WHITE, pad);
        btn.setBackgroundColor(Color.parseColor("#FE2C55"));
        btn.setPadding(dp(24), dp(8), dp(24), dp(8));
        // Applies the default table, which shows every child.
        setStyle(DefaultViewStyle.STYLE_ALL);
    }

    /**
     * Adds a centred text view below the ones already added, with the given top margin in pixels.
     */
    private TextView text(Context context, float sp, int color, int top) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = top;
        addView(tv, lp);
        return tv;
    }

    /**
     * Converts with the display density and truncates to whole pixels.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setStyle(DefaultViewStyle style) {
        this.style = style;
        // Every child starts visible and each style case switches some off; STYLE_ALL falls to the
        // default and keeps all four.
        boolean image = true, title = true, tip = true, button = true;
        switch (style) {
            case STYLE_NO_BTN:
                button = false;
                break;
            case STYLE_DES:
                image = false; title = false; tip = false; button = false;
                break;
            case STYLE_DESC_TIP:
                image = false; title = false; button = false;
                break;
            case STYLE_IMAGE_DES:
                title = false; tip = false; button = false;
                break;
            case STYLE_IMAGE_DESC_BTN:
                title = false; tip = false;
                break;
            case STYLE_IMAGE_DESC_TIP:
                title = false; button = false;
                break;
            default:
                break;
        }
        // The description is not in the table: setStyle leaves its visibility as it is, so under
        // STYLE_DES it is the only child that can show.
        defaultImage.setVisibility(image ? VISIBLE : GONE);
        titleText.setVisibility(title ? VISIBLE : GONE);
        tipOperationText.setVisibility(tip ? VISIBLE : GONE);
        btn.setVisibility(button ? VISIBLE : GONE);
    }

    public DefaultViewStyle getStyle() {
        return style;
    }

    /**
     * The id is kept because ImageView offers no getter for it; getDefaultImage returns it.
     */
    public void setDefaultImage(int resId) {
        defaultImageRes = resId;
        defaultImage.setImageResource(resId);
    }

    public int getDefaultImage() {
        return defaultImageRes;
    }

    /**
     * Lasts until the next setStyle, which sets the image's visibility from its table again.
     */
    public void setDefaultImageViewVisibility(int visibility) {
        defaultImage.setVisibility(visibility);
    }

    public void setDescViewVisibility(int visibility) {
        descText.setVisibility(visibility);
    }

    public CharSequence getTitleText() {
        return titleText.getText();
    }

    public void setTitleText(CharSequence text) {
        titleText.setText(text);
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public CharSequence getDescText() {
        return descText.getText();
    }

    public void setDescText(CharSequence text) {
        descText.setText(text);
    }

    public void setDescTextColor(int color) {
        descText.setTextColor(color);
    }

    public void setDescTextSize(float sp) {
        descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public CharSequence getTipOperationText() {
        return tipOperationText.getText();
    }

    public void setTipOperationText(CharSequence text) {
        tipOperationText.setText(text);
    }

    /**
     * Only the tip line and the button take click listeners, and the style may have hidden either.
     */
    public void setTipOperationClickListener(View.OnClickListener listener) {
        tipOperationText.setOnClickListener(listener);
    }

    public void setBtnText(CharSequence text) {
        btn.setText(text);
    }

    public void setBtnClickListener(View.OnClickListener listener) {
        btn.setOnClickListener(listener);
    }
}
