/*
 * Assembles a page title bar in code inside a ConstraintLayout: a back icon pinned to the start
 * edge, a title centred on the whole bar, and an end-aligned horizontal container. That container
 * holds, from left to right, a free slot for page views, two icon actions and a text action. The
 * back icon and title start visible, while both icon actions and the text action start GONE and
 * show only after their visibility setters are called. The other methods forward text, images,
 * colours, visibility and click listeners to the matching child, and two getters hand out the icon
 * views themselves.
 */
package com.tn.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Title bar of a page: a back icon on the left, a centred title and, on the right, a text
 * action, two icon actions and a slot (action 3) that a page fills with its own views.
 */
public class ToolBar extends ConstraintLayout {
    private final ImageView ivBack;
    private final TextView tvTitle;
    private final TextView tvRightAction;
    private final ImageView ivRightAction1;
    private final ImageView ivRightAction2;
    private final FrameLayout rightAction3;

    public ToolBar(Context context) {
        this(context, null);
    }

    public ToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // At least 48dp tall, so the 40dp square used for the back icon and both icon actions fits
        // inside it.
        setMinimumHeight(dp(48));
        int icon = dp(40);
        ivBack = new ImageView(context);
        // Resource ids on the back icon, title and text action let these views be found by id.
        ivBack.setId(com.talriza.chat.R.id.iv_back);
        // The CENTER scale type draws the image at its own size in the middle of the 40dp box,
        // without scaling it.
        ivBack.setScaleType(ImageView.ScaleType.CENTER);
        ivBack.setImageResource(android.R.drawable.ic_media_previous);
        LayoutParams backLp = new LayoutParams(icon, icon);
        backLp.startToStart = LayoutParams.PARENT_ID;
        backLp.topToTop = LayoutParams.PARENT_ID;
        backLp.bottomToBottom = LayoutParams.PARENT_ID;
        // Constrained to the start, top and bottom of the parent, the back icon sits vertically
        // centred 4dp from the start edge.
        backLp.setMarginStart(dp(4));
        addView(ivBack, backLp);

        tvTitle = new TextView(context);
        tvTitle.setId(com.talriza.chat.R.id.tv_title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvTitle.setTextColor(Color.parseColor("#222222"));
        tvTitle.setSingleLine(true);
        tvTitle.setGravity(Gravity.CENTER);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Constraining both sides, top and bottom to the parent centres the title on the full bar
        // width, not on the space between the back icon and the right actions.
        titleLp.startToStart = LayoutParams.PARENT_ID;
        titleLp.endToEnd = LayoutParams.PARENT_ID;
        titleLp.topToTop = LayoutParams.PARENT_ID;
        titleLp.bottomToBottom = LayoutParams.PARENT_ID;
        addView(tvTitle, titleLp);

        LinearLayout right = new LinearLayout(context);
        right.setId(View.generateViewId());
        right.setOrientation(LinearLayout.HORIZONTAL);
        right.setGravity(Gravity.CENTER_VERTICAL);
        // Full parent height with vertical centring lines the icons and text up with the title;
        // the 8dp end margin keeps the last child off the edge.
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightLp.endToEnd = LayoutParams.PARENT_ID;
        rightLp.topToTop = LayoutParams.PARENT_ID;
        rightLp.bottomToBottom = LayoutParams.PARENT_ID;
        rightLp.setMarginEnd(dp(8));
        addView(right, rightLp);

        // The order of addView calls sets the order on screen: this slot is leftmost in the group,
        // and the text action, added last, is rightmost.
        rightAction3 = new FrameLayout(context);
        right.addView(rightAction3, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ivRightAction2 = new ImageView(context);
        // Unlike ivRightAction1, this view keeps ImageView's default scale type, so its image is
        // scaled to fit the 40dp box.
        ivRightAction2.setVisibility(GONE);
        right.addView(ivRightAction2, new LinearLayout.LayoutParams(icon, icon));
        ivRightAction1 = new ImageView(context);
        ivRightAction1.setScaleType(ImageView.ScaleType.CENTER);
        ivRightAction1.setVisibility(GONE);
        right.addView(ivRightAction1, new LinearLayout.LayoutParams(icon, icon));
        tvRightAction = new TextView(context);
        tvRightAction.setId(com.talriza.chat.R.id.tv_right_action);
        tvRightAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvRightAction.setTextColor(Color.parseColor("#222222"));
        tvRightAction.setPadding(dp(8), 0, dp(8), 0);
        tvRightAction.setVisibility(GONE);
        right.addView(tvRightAction, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts dp to pixels and truncates toward zero: at density 2.75, dp(4) is 11.0, giving 11,
     * and dp(48) gives 132.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setTitleText(CharSequence text) {
        tvTitle.setText(text);
    }

    /**
     * Resource-id overload; resId must name a string resource, or TextView.setText throws.
     */
    public void setTitleText(int resId) {
        tvTitle.setText(resId);
    }

    public void setTitleTextColor(int color) {
        tvTitle.setTextColor(color);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE exactly as setVisibility does; every other ...Visible
     * method here follows the same rule.
     */
    public void setTitleVisible(int visibility) {
        tvTitle.setVisibility(visibility);
    }

    public void setIvBackVisible(int visibility) {
        ivBack.setVisibility(visibility);
    }

    public void setIvBackImageResource(int resId) {
        ivBack.setImageResource(resId);
    }

    public void setIvBackImageDrawable(Drawable drawable) {
        ivBack.setImageDrawable(drawable);
    }

    public void setIvBackOnClickListener(View.OnClickListener listener) {
        ivBack.setOnClickListener(listener);
    }

    public void setRightActionText(CharSequence text) {
        tvRightAction.setText(text);
    }

    public void setRightActionText(int resId) {
        tvRightAction.setText(resId);
    }

    public void setRightActionTextColor(int color) {
        tvRightAction.setTextColor(color);
    }

    /**
     * The text action starts GONE, so a page must call this with View.VISIBLE before any text set
     * on it appears.
     */
    public void setRightActionVisible(int visibility) {
        tvRightAction.setVisibility(visibility);
    }

    public void setTvRightActionOnClickListener(View.OnClickListener listener) {
        tvRightAction.setOnClickListener(listener);
    }

    /**
     * Hands out the icon view itself, for changes that no setter covers.
     */
    public ImageView getIvRightAction1ImageView() {
        return ivRightAction1;
    }

    public void setIvRightAction1Visible(int visibility) {
        ivRightAction1.setVisibility(visibility);
    }

    public void setIvRightAction1ImageResource(int resId) {
        ivRightAction1.setImageResource(resId);
    }

    public void setIvRightAction1OnClickListener(View.OnClickListener listener) {
        ivRightAction1.setOnClickListener(listener);
    }

    public ImageView getIvRightAction2() {
        return ivRightAction2;
    }

    public void setIvRightAction2Visible(int visibility) {
        ivRightAction2.setVisibility(visibility);
    }

    public void setIvRightAction2ImageResource(int resId) {
        ivRightAction2.setImageResource(resId);
    }

    public void setIvRightAction2OnClickListener(View.OnClickListener listener) {
        ivRightAction2.setOnClickListener(listener);
    }

    /**
     * Views added here stack inside a FrameLayout, so several of them overlap rather than line up;
     * with nothing added the slot wraps to zero size.
     */
    public void addRightAction3View(View view) {
        rightAction3.addView(view);
    }

    /**
     * The listener sits on the slot's frame, so it fires for taps that the added views do not
     * handle themselves.
     */
    public void setRightAction3OnClickListener(View.OnClickListener listener) {
        rightAction3.setOnClickListener(listener);
    }
}
