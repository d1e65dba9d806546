/*
 * Shows a one-line network tip banner whose text is clickable, with an optional action button and
 * a close icon. buildText wraps the text in a single ClickableSpan and, in the default style,
 * appends a progress_v icon. Both the span and the action button call the listener set through
 * setmOnClickListener; with no listener, they open system settings when no network is reported.
 * normalStyle, set from XML or setNormalText, switches updateViews to the action-button look.
 * Views are inflated lazily by updateViews, so a view created without attributes shows nothing
 * until setNormalText runs.
 */
package com.talriza.chat.ui.network;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.net.R;
import com.talriza.chat.utils.CommonUtils;

import app.util2.AndroidUtils;
import app.span.VerticalImageSpan;

public class NetworkConnectionLiteView extends FrameLayout implements View.OnClickListener {
    private TextView tipsView;
    private TextView actionView;
    private ImageView closeView;
    private View rootView;
    private SpannableStringBuilder spannableText;
    private ClickableSpan clickableSpan;
    private boolean normalStyle = false;
    private OnClickListener clickListener;

    public NetworkConnectionLiteView(Context context) {
        this(context, null);
    }

    public NetworkConnectionLiteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkConnectionLiteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created before the attributes are read, because buildText attaches this same span
        // instance.
        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickListener != null) {
                    clickListener.onClick(widget);
                } else {
                    Context context = getContext();
                    if (TextUtils.equals(NetworkTypeUtils.getNetworkType(context), "none")) {
                        StatisticsManager.reportSimpleLaunch(100081);
                        CommonUtils.openSettings(context);
                    }
                }

            }

            // Left empty so the text keeps its own color and gets no underline, unlike the default
            // link styling.
            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                com.talriza.chat.R.styleable.NetworkConnectionLiteView, defStyleAttr, 0);
        int n = a.getIndexCount();
        String text = null;
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    // The text is built after all attributes are read, so normalStyle is final
                    // when deciding whether the icon is appended.
                    text = a.getString(attr);
                    break;
                case 1:
                    // Only the value 1 turns normalStyle on; any other value leaves it false.
                    Integer value = a.getInteger(attr, 0);
                    if (value == 1) {
                        normalStyle = true;
                    }
                    break;
                default:
                    break;
            }
        }
        a.recycle();
        spannableText = buildText(text);
        // A view built from code with no attributes stays uninflated here.
        if (attrs != null) {
            updateViews();
        }
    }

    public View getTipsView() {
        return tipsView;
    }

    private SpannableStringBuilder buildText(String text) {
        // A null text yields a null builder, which clears the tips text.
        if (text == null) return null;
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
        if (!normalStyle) {
            Drawable drawable = getResources().getDrawable(R.drawable.progress_v);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Two spaces are appended and the image covers only the last one, leaving one plain
            // space before the icon. For "Offline" (7 chars), the builder grows to 9 and the image
            // spans 8 to 9.
            spannableBuilder.append("  ");
            VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
            spannableBuilder.setSpan(imageSpan, spannableBuilder.length() - 1, spannableBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // The click span covers the full length including the icon. It receives taps because
        // tipsView uses LinkMovementMethod.
        spannableBuilder.setSpan(clickableSpan, 0, spannableBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableBuilder;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void setText(int textId) {
        setText(getResources().getString(textId));
    }

    /**
     * normalStyle is set before building, so no icon is appended; updateViews then restyles,
     * inflating the layout first if needed.
     */
    public void setNormalText(int resId){
        normalStyle = true;
        setText(getResources().getString(resId));
        updateViews();
    }

    /**
     * Neither changes the style nor inflates anything; before updateViews runs, the text is only
     * stored.
     */
    public void setText(String text) {
        spannableText = buildText(text);
        if (tipsView != null) {
            tipsView.setText(spannableText);
        }
    }

    private void updateViews() {
        // Each view is looked up once and cached, so listeners and the movement method are
        // installed only on that first lookup.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.base_network_connection_error_view_lite, this);
        }
        if (actionView == null) {
            actionView = rootView.findViewById(R.id.tvAction);

        }
        if (tipsView == null) {
            tipsView = rootView.findViewById(R.id.tvTips);
            tipsView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (closeView == null) {
            closeView = rootView.findViewById(R.id.ivClose);
            closeView.setOnClickListener(this);
        }
        tipsView.setText(spannableText);
        if (normalStyle) {
            actionView.setVisibility(VISIBLE);
            actionView.setOnClickListener(this);
            actionView.setText(R.string.profile_setting);
            tipsView.setTextColor(getResources().getColor(R.color.color_666666));
            closeView.setImageResource(R.drawable.playing_close_btn);
            rootView.setBackgroundResource(R.drawable.network_tip_bg_normal);
        } else {
            actionView.setVisibility(GONE);
            actionView.setOnClickListener(null);
            rootView.setBackgroundResource(R.drawable.network_tip_bg);
        }
    }


    @Override
    public void onClick(View v) {
        if (AndroidUtils.isRepeatedClick(v, 1000L)) {
            return;
        }

        Context context = getContext();
        int id = v.getId();
        // Close only hides the banner. The action button reuses the span's click logic, so both
        // paths behave the same.
        if (id == R.id.ivClose) {
            setVisibility(GONE);
        } else if (id == R.id.tvAction) {
            clickableSpan.onClick(v);
        }
    }

    /**
     * Replaces the default settings behaviour for both the text and the action button.
     */
    public void setmOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
