/*
 * Shows either an empty-content panel or a network-error panel inside this FrameLayout.
 * refreshView picks between them from emptyViewEnabled and current connectivity, and the bit-flag
 * viewStyle decides how each panel is styled. The style comes from XML attribute index 1 or from
 * setViewStyle, and both of these re-run refreshView. messageView doubles as a marker of which
 * layout is inflated: non-null means the error layout is present. Taps on the icon or button do
 * one of three things: call the LoadingListener, open system settings when no network is reported,
 * or route to a record page.
 */
package com.talriza.chat.ui.network;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.glide.DrawableMemoryCache;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.net.R;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.widget.AppEmptyView;

import app.util2.AndroidUtils;
import navigation.PageRouter;
import testing.MonkeyDetector;

public class NetworkConnectionErrorView extends FrameLayout implements View.OnClickListener {
    /**
     * Style flags are tested with bitwise AND, so values may be combined. EMPTY_TYPE_FRIENDS is
     * 0x11 (17 = 16 + 1), so it also passes the NORMAL (1) and RETRY_BTN (16) tests.
     */
    public static final int NORMAL = 1;
    public static final int SIMPLE = 2;
    public static final int RETRY_BTN = 1 << 4;
    /**
     * 2 << 4 is 32, the bit just above RETRY_BTN (16).
     */
    public static final int REFRESH_BTN = 2 << 4;
    public static final int TEXT = 1 << 2;
    public static final int TEXT_BLACK = 1 << 3;
    /**
     * 1024 is the single bit 1 << 10.
     */
    public static final int WHITE_NORMAL = 1024;
    public static final int EMPTY_TYPE_FRIENDS = 0x00000011;
    public static final int EMPTY_TYPE_A = 1 << 6;
    public static final int EMPTY_TYPE_B = 1 << 7;
    public static final int EMPTY_TYPE_C = 1 << 8;
    public static final int EMPTY_TYPE_D = 1 << 9;
    public static final int EMPTY_TYPE_NONE = 0;
    public static final int NEW_NORMAL = 1 << 21;
    public static final int TEXT_NEW = 1 << 19;
    private int viewStyle = NORMAL;
    private TextView messageView;
    private TextView subMessageView;
    private View contentView;
    private LoadingListener loadingListener;
    private boolean emptyViewEnabled;
    /**
     * Text given through setText. When non-null, it overrides the style's default message every
     * time the error layout is set up.
     */
    private String customText;

    public NetworkConnectionErrorView(Context context) {
        this(context, null);
    }

    public NetworkConnectionErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkConnectionErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        emptyViewEnabled = false;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                com.talriza.chat.R.styleable.NetworkConnectionErrorView, defStyleAttr, 0);
        // Only attributes actually present are indexed. Styleable index 1 is read as the style
        // flags, and every other index is ignored.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 1:
                    viewStyle = a.getInt(attr, viewStyle);
                    break;

                default:
                    break;
            }
        }
        a.recycle();

        // A view built from code with no attributes inflates nothing until setViewStyle is called.
        if (attrs != null) {
            refreshView();
        }
    }

    /**
     * Reports event 100081 first. If NetworkTypeUtils reports the type "none", system settings are
     * opened; otherwise the listener is asked to retry, and with no listener only the report
     * happens.
     */
    private void handleRetry(Context context) {
        StatisticsManager.reportSimpleLaunch(100081);
        if (TextUtils.equals(NetworkTypeUtils.getNetworkType(context), "none")) {
            CommonUtils.openSettings(context);
        } else {
            if (loadingListener != null) {
                loadingListener.onRetry();
            }
        }
    }

    private void onEmptyViewClick(View view) {
        if (loadingListener != null) {
            loadingListener.onRetry();
        }
    }

    private void setupEmptyView() {
        // When the error layout is present (messageView set), it is removed and replaced with the
        // empty layout. messageView is nulled so that a later setupErrorView knows to swap back;
        // an existing empty layout is reused.
        if (contentView != null && messageView != null) {
            removeAllViews();

            messageView = null;

            // inflate with a parent returns that parent, so contentView holds this view itself and
            // children are found through it.
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.base_empty_view, this);
        } else {
            if (contentView == null) {
                contentView = LayoutInflater.from(getContext()).inflate(R.layout.base_empty_view, this);
            }
        }

        // Makes the view visible even if a caller had hidden it.
        setVisibility(VISIBLE);

        AppEmptyView emptyView = null;
        if(contentView instanceof AppEmptyView) {
            emptyView = (AppEmptyView) contentView;
        } else if(contentView!=null){
            emptyView = contentView.findViewById(R.id.tab_empty_view);
        }
        if (emptyView == null) {
            return;
        }
        emptyView.setOnClickListener(view -> onEmptyViewClick(view));
        // EMPTY_TYPE_B wins when both B and C are set. With neither bit set, the empty view keeps
        // its layout defaults.
        if ((viewStyle & EMPTY_TYPE_B) == EMPTY_TYPE_B) {
            emptyView.hideEmptyIcon();
            emptyView.setEmptyType(1);

            ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
            // The top margin is applied only when the empty view's params are FrameLayout params;
            // other parents keep their margin.
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).topMargin =
                        getContext().getResources().getDimensionPixelOffset(R.dimen.base_empty_top_margin_b);
            }
        } else if ((viewStyle & EMPTY_TYPE_C) == EMPTY_TYPE_C) {
            emptyView.hideEmptyIcon();
            emptyView.updateEmptyTextColor(com.tornetra.common.R.color.black);
            emptyView.updateEmptyTextMarginBottom(R.dimen.dp_80);
            emptyView.setEmptyType(0);
        }
    }

    private void setupErrorView() {

        // The empty layout is present when contentView is set but messageView is null. In that
        // case it is removed and the error layout is inflated; an existing error layout is reused
        // and only restyled below.
        if (contentView != null && messageView == null) {
            removeAllViews();

            contentView = LayoutInflater.from(getContext()).inflate(R.layout.base_network_connection_error_view_before_login, this);
        } else {
            if (contentView == null) {
                contentView = LayoutInflater.from(getContext()).inflate(R.layout.base_network_connection_error_view_before_login, this);
            }
        }

        // Each refresh resets the icon, button label, message size and sub-text. Colors and the
        // button and sub-text visibility are not reset, so they carry over from an earlier style
        // unless a branch below sets them.
        TextView iconView = contentView.findViewById(R.id.tv_tip_icon);
        iconView.setVisibility(View.VISIBLE);
        Button actionButton = contentView.findViewById(R.id.tv_tip_operation);
        actionButton.setText(R.string.base_no_network_action);
        messageView = contentView.findViewById(R.id.tv_tip_text);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.ui_32_px));

        subMessageView = contentView.findViewById(R.id.tv_net_tip_subtext);
        subMessageView.setText(R.string.base_no_network_sub_text);

        // Stays 0 when no branch chooses a message, and then the message already in the layout is
        // left unchanged.
        int textResId = 0;

        // SIMPLE is handled alone. Otherwise the flags are tried in a fixed order and only the
        // first match applies: TEXT | RETRY_BTN (4 | 16 = 20) takes the TEXT branch and skips the
        // retry-button styling.
        if ((this.viewStyle & SIMPLE) != SIMPLE) {
            if ((viewStyle & TEXT) == TEXT) {
                subMessageView.setVisibility(View.GONE);
            } else if ((viewStyle & TEXT_NEW) == TEXT_NEW) {
                subMessageView.setVisibility(View.GONE);
                messageView.setTextColor(getResources().getColor(R.color.color_4c333333));
                textResId = R.string.base_error_loading_video;
            } else if ((viewStyle & TEXT_BLACK) == TEXT_BLACK) {
                subMessageView.setVisibility(View.GONE);
                messageView.setTextColor(getResources().getColor(R.color.black_60_p));
            } else if ((viewStyle & EMPTY_TYPE_FRIENDS) == EMPTY_TYPE_FRIENDS) {
                subMessageView.setVisibility(View.VISIBLE);
                subMessageView.setTextColor(getResources().getColor(R.color.color_333333));
                actionButton.setVisibility(View.GONE);
                messageView.setTextColor(getResources().getColor(R.color.color_999999));
                textResId = R.string.base_error_loading_video;
            } else if ((viewStyle & NORMAL) == NORMAL) {
                actionButton.setVisibility(View.VISIBLE);
                textResId = R.string.base_error_try_again_text;
            } else if ((viewStyle & NEW_NORMAL) == NEW_NORMAL) {
                actionButton.setVisibility(View.VISIBLE);
                messageView.setTextColor(getResources().getColor(R.color.color_999999));
                subMessageView.setVisibility(View.VISIBLE);
                subMessageView.setTextColor(getResources().getColor(R.color.color_333333));
                textResId = R.string.base_error_try_again_text;
            } else if ((viewStyle & WHITE_NORMAL) == WHITE_NORMAL) {
                actionButton.setVisibility(View.VISIBLE);
                // The button is given a 40dp height and 22dp side padding, converted to pixels for
                // this screen. The height is changed on the existing params object.
                actionButton.getLayoutParams().height = AndroidUtils.dpToPxInt(getContext(), 40);
                actionButton.setPadding(AndroidUtils.dpToPxInt(getContext(), 22),
                        0, AndroidUtils.dpToPxInt(getContext(), 22), 0);
                messageView.setTextColor(getResources().getColor(R.color.color_999999));
                subMessageView.setVisibility(View.VISIBLE);
                subMessageView.setTextColor(getResources().getColor(R.color.color_333333));
                subMessageView.setCompoundDrawablePadding(AndroidUtils.dpToPxInt(getContext(), 24));
                textResId = R.string.base_error_try_again_text;
            } else if ((viewStyle & RETRY_BTN) == RETRY_BTN || (viewStyle & REFRESH_BTN) == REFRESH_BTN) {
                actionButton.setVisibility(View.VISIBLE);
                // When both button flags are set, REFRESH_BTN decides the label.
                if ((viewStyle & REFRESH_BTN) == REFRESH_BTN){
                    actionButton.setText(R.string.base_error_refresh_recommend_text);
                }else{
                    actionButton.setText(R.string.base_error_loading_video_retry_text);
                }
                iconView.setVisibility(View.GONE);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.ui_40_px));

                subMessageView.setVisibility(View.VISIBLE);
                subMessageView.setText(R.string.base_error_loading_video_try_retry);
                // Clears any picture an earlier style placed above the sub-text.
                subMessageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                textResId = R.string.base_error_loading_video;
            }
        } else {
            subMessageView.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            messageView.setTextColor(getResources().getColor(R.color.color_333333));
            textResId = R.string.base_error_loading_video;
        }
        // Runs after the style chain, so it overrides the button visibility, colors and message
        // chosen there, whatever other flags are set.
        if ((this.viewStyle & EMPTY_TYPE_D) == EMPTY_TYPE_D) {
            actionButton.setVisibility(View.GONE);
            messageView.setTextColor(getResources().getColor(R.color.color_999999));
            subMessageView.setTextColor(getResources().getColor(com.tornetra.common.R.color.black));
            textResId = R.string.base_error_loading_video_top;
        }

        // customText takes priority over the style's message resource.
        if (customText != null) {
            messageView.setText(customText);
        } else if (textResId != 0) {
            messageView.setText(textResId);
        }
        //设置网络bar图片
        if ((viewStyle & SIMPLE) == SIMPLE ||
                (viewStyle & NORMAL) == NORMAL ||
                (viewStyle & WHITE_NORMAL) == WHITE_NORMAL) {
            // EMPTY_TYPE_D or WHITE_NORMAL selects the alternate picture; the other qualifying
            // styles get the no-network picture.
            int iconId;
            if ((viewStyle & EMPTY_TYPE_D) != EMPTY_TYPE_D &&
                    (viewStyle & WHITE_NORMAL) != WHITE_NORMAL) {
                iconId = R.drawable.base_no_network;
            } else {
                iconId = R.drawable.net_error_hint_pic;
            }

            Drawable drawable = DrawableMemoryCache.getInstance()
                    .getDrawable2(getContext(), iconId);
            subMessageView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }

        // Both views route to onClick, which tells them apart by id.
        iconView.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        // These casts require the message, button and icon to sit in a LinearLayout in the error
        // layout; otherwise a ClassCastException is thrown.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageView.getLayoutParams();
        // The side margin of the message comes from 40 on a 375 reference width scaled by the
        // screen width. The button and icon gaps use 28 and 36 on a 925 reference height.
        int gap = CommonUtils.scaleByRatio(40, 375, AndroidUtils.getScreenWidth(getContext()));
        params.setMarginStart(gap);
        params.setMarginEnd(gap);
        messageView.setLayoutParams(params);

        gap = CommonUtils.scaleByRatio(28, 925, AndroidUtils.getScreenHeight(getContext()));
        int gap2 = CommonUtils.scaleByRatio(36, 925, AndroidUtils.getScreenHeight(getContext()));

        params = (LinearLayout.LayoutParams) actionButton.getLayoutParams();
        params.setMargins(0, gap, 0, 0);
        actionButton.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        params.setMargins(0, gap2, 0, 0);
        iconView.setLayoutParams(params);
    }

    private void refreshView() {
        // The empty panel appears only when it is enabled and the network is available. In every
        // other case the error panel is shown.
        if (emptyViewEnabled && AndroidUtils.isNetworkAvailable()) {
            setupEmptyView();
        } else {
            setupErrorView();
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void onClick(View v) {
        // Drops taps within 1000 ms of the previous one on the same view, and all taps while
        // MonkeyDetector reports a monkey user.
        if (AndroidUtils.isRepeatedClick(v, 1000L) || MonkeyDetector.isUserMonkey()) {
            return;
        }

        Context context = getContext();
        int id = v.getId();
        // An icon tap always goes through handleRetry.
        if (id == R.id.tv_tip_icon) {
            handleRetry(context);
        } else if (id == R.id.tv_tip_operation) {
            // The styles whose button reads retry or refresh retry; the others take the
            // record-route branch below.
            if((viewStyle & RETRY_BTN) == RETRY_BTN || (viewStyle & REFRESH_BTN) == REFRESH_BTN){
                handleRetry(context);
            }else{
                // Reports event 100119 and opens the RecordRouterActivity route. Activity-based
                // navigation is used when the context is a FragmentActivity.
                StatisticsManager.reportSimpleLaunch(100119);
                PageRouter recordRouter = new PageRouter();
                if (context instanceof FragmentActivity) {
                    recordRouter.navigateFromActivity((FragmentActivity) context, "RecordRouterActivity", null, 0,
                            ComeFrom.UNKNOWN);
                } else {
                    recordRouter.navigate(context, "RecordRouterActivity", null,
                            0, ComeFrom.UNKNOWN);
                }
            }
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * Resolves the resource and stores the string as customText, so it also survives later
     * refreshes.
     */
    public void setText(int textId) {
        setText(getResources().getString(textId));
    }

    /**
     * Applied at once when the error layout is showing, and otherwise kept for the next
     * setupErrorView. Passing null lets the style's message return on the next refresh.
     */
    public void setText(String text) {
        this.customText = text;
        if (messageView != null) {
            messageView.setText(text);
        }
    }

    /**
     * Re-inflates or restyles immediately. This is how a view created without attributes first
     * gets its layout.
     */
    public void setViewStyle(int style) {
        viewStyle = style;
        refreshView();
    }

    /**
     * Only stores the flag; it takes effect at the next setViewStyle.
     */
    public void setEmptyViewEnable(boolean enable){
        this.emptyViewEnabled = enable;
    }

    /**
     * Called from click handling, which runs on the UI thread.
     */
    public interface LoadingListener {
        void onRetry();
    }
}
