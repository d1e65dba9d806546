/*
 * Bottom bar with three slots (left, middle, right) that sends taps on each slot to one
 * OperationListener. Each slot shows either a text label or an icon. Construction inflates
 * view_edit_operation into this layout and binds the slot views. After that, the setters switch a
 * slot between text and icon by toggling visibility, and the visibility setters choose between
 * them by whether the slot's text is empty. Touches that reach the bar itself are consumed, so
 * they do not fall through to views behind it.
 */
package com.talriza.chat.camera.edit.widget.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.talriza.chat.R;

/**
 * 编辑相关底部操作组件
 */

public class EditOperationView extends ConstraintLayout {

    public static final int DEFAULT_ITEM_SIZE = 100;

    private TextView leftText;
    private TextView middleText;
    private TextView rightText;

    private ImageView leftIcon;
    private ImageView middleIcon;
    private ImageView rightIcon;

    private View leftButton;
    private View middleButton;
    private View rightButton;

    private OperationListener operationListener;

    /**
     * Chains to the three-argument constructor with null attributes and style 0, so every
     * construction path runs initViews exactly once.
     */
    public EditOperationView(Context context) {
        this(context, null);
    }

    public EditOperationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditOperationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Inflates the layout with this view as root and attaches it, so the findViewById calls
        // below can find the children; they must run after this line.
        ViewGroup.inflate(getContext(), R.layout.view_edit_operation, EditOperationView.this);
        // The listener returns true, so touches on the bar outside the clickable slots count as
        // handled and are not passed to views underneath.
        setOnTouchListener((v, event) -> consumeTouch(v, event));

        // The left and right text ids come from com.talriza.chat.net.R and the rest from this
        // module's R. All of them must exist in view_edit_operation, or findViewById returns null
        // and the setters throw NullPointerException.
        leftText = findViewById(com.talriza.chat.net.R.id.tv_left);
        middleText = findViewById(R.id.tv_middle);
        rightText = findViewById(com.talriza.chat.net.R.id.tv_right);

        leftIcon = findViewById(R.id.iv_left);
        middleIcon = findViewById(R.id.iv_middle);
        rightIcon = findViewById(R.id.iv_right);

        leftButton = findViewById(R.id.layout_left);
        middleButton = findViewById(R.id.layout_middle);
        rightButton = findViewById(R.id.layout_right);

        // Each slot's click goes to a private handler that calls the listener only when one is
        // set, so clicks before setOnOperationListener are dropped.
        leftButton.setOnClickListener(v -> onLeftButtonClick(v));
        middleButton.setOnClickListener(v -> onMiddleButtonClick(v));
        rightButton.setOnClickListener(v -> onRightButtonClick(v));
    }

    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    private void onLeftButtonClick(View view) {
        if (operationListener != null) {
            operationListener.onLeftButtonClick();
        }
    }

    private void onMiddleButtonClick(View view) {
        if (operationListener != null) {
            operationListener.onMiddleButtonClick();
        }
    }

    private void onRightButtonClick(View view) {
        if (operationListener != null) {
            operationListener.onRightButtonClick();
        }
    }

    /**
     * Holds a single listener: a later call replaces it, and null detaches it.
     */
    public void setOnOperationListener(OperationListener listener) {
        operationListener = listener;
    }

    /**
     * Switches all three slots to text mode in left, middle, right order, hiding each slot's icon.
     */
    public void setItemTexts(@StringRes int leftTextId, @StringRes int middleTextId, @StringRes int rightTextId) {
        setLeftItemText(leftTextId);
        setMiddleItemText(middleTextId);
        setRightItemText(rightTextId);
    }

    public void setItemTexts(String leftText, String middleText, String rightText) {
        setLeftItemText(leftText);
        setMiddleItemText(middleText);
        setRightItemText(rightText);
    }

    /**
     * Switches all three slots to icon mode, hiding each slot's text.
     */
    public void setItemDrawables( int leftResId,  int middleResId, int rightResId) {
        setLeftItemDrawable(leftResId);
        setMiddleItemDrawable(middleResId);
        setRightItemDrawable(rightResId);
    }

    /**
     * Showing the text and hiding the icon keeps exactly one view of the pair visible in the slot.
     */
    public void setLeftItemText(@StringRes int textId) {
        leftText.setText(textId);
        leftText.setVisibility(VISIBLE);
        leftIcon.setVisibility(GONE);
    }

    public void setLeftItemText(String text) {
        leftText.setText(text);
        leftText.setVisibility(VISIBLE);
        leftIcon.setVisibility(GONE);
    }

    /**
     * Sets the drawable as the ImageView background, not its image source, then shows it and hides
     * the text. The previous text stays inside the TextView.
     */
    public void setLeftItemDrawable(@DrawableRes int resId) {
        leftIcon.setBackgroundResource(resId);
        leftIcon.setVisibility(VISIBLE);
        leftText.setVisibility(GONE);
    }

    /**
     * A slot counts as text mode when its TextView holds non-empty text, and as icon mode
     * otherwise; false hides both views. Because setLeftItemDrawable keeps earlier text, a slot
     * that once had text shows that text here rather than the icon.
     */
    public void setLeftItemVisible(boolean visible) {
        leftText.setVisibility(visible && leftText.length() > 0 ? VISIBLE : GONE);
        leftIcon.setVisibility(visible && leftText.length() == 0 ? VISIBLE : GONE);
    }

    public void setMiddleItemText(@StringRes int textId) {
        middleText.setText(textId);
        middleText.setVisibility(VISIBLE);
        middleIcon.setVisibility(GONE);
    }

    public void setMiddleItemText(String text) {
        middleText.setText(text);
        middleText.setVisibility(VISIBLE);
        middleIcon.setVisibility(GONE);
    }

    public void setMiddleItemDrawable(@DrawableRes int resId) {
        middleIcon.setBackgroundResource(resId);
        middleIcon.setVisibility(VISIBLE);
        middleText.setVisibility(GONE);
    }

    /**
     * Same text-or-icon choice as setLeftItemVisible, applied to the middle slot.
     */
    public void setMiddleItemVisible(boolean visible) {
        middleText.setVisibility(visible && middleText.length() > 0 ? VISIBLE : GONE);
        middleIcon.setVisibility(visible && middleText.length() == 0 ? VISIBLE : GONE);
    }

    public void setRightItemText(@StringRes int textId) {
        rightText.setText(textId);
        rightText.setVisibility(VISIBLE);
        rightIcon.setVisibility(GONE);
    }

    public void setRightItemText(String text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
        rightIcon.setVisibility(GONE);
    }

    public void setRightItemDrawable(@DrawableRes int resId) {
        rightIcon.setBackgroundResource(resId);
        rightIcon.setVisibility(VISIBLE);
        rightText.setVisibility(GONE);
    }

    /**
     * Same text-or-icon choice as setLeftItemVisible, applied to the right slot.
     */
    public void setRightItemVisible(boolean visible) {
        rightText.setVisibility(visible && rightText.length() > 0 ? VISIBLE : GONE);
        rightIcon.setVisibility(visible && rightText.length() == 0 ? VISIBLE : GONE);
    }

    /**
     * Receives taps on the three slots without arguments, on the thread that delivers the view's
     * clicks.
     */
    public interface OperationListener {

        void onLeftButtonClick();

        void onMiddleButtonClick();

        void onRightButtonClick();
    }
}
