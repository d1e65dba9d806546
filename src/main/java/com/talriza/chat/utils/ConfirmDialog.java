/*
 * Builds a two-button confirmation dialog from one of two layouts. showSimple uses plain buttons
 * that always dismiss before calling the callback. showNewConfirm, also reached through
 * showWithText, showWithResId and setup, sizes two text buttons and can highlight one side; with
 * isNewConfirm it keeps the dialog open when the highlighted side is clicked. In both, a back
 * press or a cancel reports the side chosen by leftAsDefault unless callbacks are disabled, and
 * setBackCancelable(false) makes back do nothing. The show methods only build and size the window,
 * and the caller still calls show().
 */
package com.talriza.chat.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talriza.chat.net.R;

import app.norvolin.ShareConfig;
import app.util2.AndroidUtils;

public class ConfirmDialog extends Dialog {

    /**
     * Touching outside cancels the dialog, which runs the cancel listener set by the show methods
     * and so reports the default side.
     */
    public ConfirmDialog(Context context) {
        super(context, R.style.Theme_Hold_Dialog_Base);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Set by the show methods; styleRightButton needs it to resolve colors.
     */
    Context context;
    /**
     * Side reported when the dialog closes by back or cancel rather than by a button: true means
     * onLeft.
     */
    private boolean leftAsDefault = true;
    /**
     * When false, back and cancel close the dialog without any callback, while button clicks still
     * call the listener.
     */
    private boolean callbackEnabled = true;
    /** False: the back key neither closes the dialog nor reports a side. */
    private boolean backCancelable = true;

    /**
     * With isNewConfirm and a left highlight the dialog stays open after a left click; otherwise
     * it closes first. The callback runs either way.
     */
    private void onLeftClick(boolean isNewConfirm, int styleType, ConfirmCallback listener, View v){
        if(!isNewConfirm || styleType != ShareConfig.LEFT_HIGHLIGHT){
            dismiss();
        }
        if(listener != null){
            listener.onLeft();
        }
    }

    /**
     * Right-side counterpart of onLeftClick, keyed on RIGHT_HIGHLIGHT.
     */
    private void onRightClick(boolean isNewConfirm, int styleType, ConfirmCallback listener, View v){
        if(!isNewConfirm || styleType != ShareConfig.RIGHT_HIGHLIGHT){
            dismiss();
        }
        if(listener != null){
            listener.onRight();
        }
    }

    /**
     * Returning true consumes the back key, so Dialog's default back handling and its cancel
     * listener do not also run; other keys return false and proceed normally.
     */
    private boolean onKeyDown(ConfirmCallback listener, DialogInterface dialog, int keyCode, KeyEvent event){
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!backCancelable) {
                return true;
            }
            dismiss();
            notifyCallback(listener);
            return true;
        }
        return false;
    }

    /**
     * A null listener means nothing is reported.
     */
    private void notifyCallback(ConfirmCallback listener) {
        if (!callbackEnabled) {
            return;
        }
        if(listener != null){
            if(leftAsDefault) {
                listener.onLeft();
            } else {
                listener.onRight();
            }
        }
    }

    /**
     * A resource id of zero keeps the layout's own text.
     */
    public void showSimple(Context context, int loadingMsgResId, int leftResId, int rightResId, final ConfirmCallback listener) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_confim_layout, null);
        TextView message = (TextView) layout.findViewById(R.id.tv_msg);
        if(loadingMsgResId != 0) {
            message.setText(context.getString(loadingMsgResId));
        }
        leftButton = (Button) layout.findViewById(R.id.tv_left);
        if (leftResId != 0) {
            leftButton.setText(context.getString(leftResId));
        }
        rightButton = (Button) layout.findViewById(R.id.tv_right);
        if (rightResId != 0) {
            rightButton.setText(context.getString(rightResId));
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener != null){
                    listener.onLeft();
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener != null){
                    listener.onRight();
                }
            }
        });

        // Same back-key rules as onKeyDown, written inline for this layout.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (!backCancelable) {
                        return true;
                    }
                    dismiss();
                    notifyCallback(listener);
                    return true;
                }
                return false;
            }
        });
        setOnCancelListener(dialog -> onCancelFirst(listener, dialog));
        layout.setMinimumWidth(AndroidUtils.getScaledWidth(context, 0.8f));
        setContentView(layout);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.BaseCustomDialog);
        WindowManager.LayoutParams lap = window.getAttributes();
        // Sets the width to about 91% of the screen: on a 1080 px screen, 1080/1.1 = 981.8,
        // truncated to 981.
        lap.width = (int) (AndroidUtils.getScreenWidth(context)/1.1);   //设置宽度
        lap.height =  WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lap);
    }

    public void showNewConfirm(Context context, int titleResId, String contentMessage, int leftResId, int rightResId, int
            styleType, boolean isNewConfirm,  final ConfirmCallback listener) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_new_confirm_layout, null);
        TextView message = (TextView) layout.findViewById(R.id.tv_msg);
        TextView title = (TextView) layout.findViewById(R.id.tv_title);
        if(contentMessage != null) {
            message.setText(contentMessage);
        }

        // Without a title, the view is shrunk to 1 px and made invisible, keeping a minimal slot
        // in the RelativeLayout instead of being removed.
        if(titleResId != 0){
            title.setVisibility(View.VISIBLE);
            title.setText(context.getString(titleResId));
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
            params.height = 1;
            title.setLayoutParams(params);
            title.setVisibility(View.INVISIBLE);
        }

        leftText = (TextView) layout.findViewById(R.id.tv_left);
        LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams) leftText.getLayoutParams();
        // Each button is about 31% of the screen width: 1080/3.21 = 336.4, so 336 px.
        leftLayoutParams.width = (int) (AndroidUtils.getScreenWidth(context)/3.21);
        leftText.setLayoutParams(leftLayoutParams);
        if (leftResId != 0) {
            leftText.setText(context.getString(leftResId));
        }
        rightText = (TextView) layout.findViewById(R.id.tv_right);
        if (rightResId != 0) {
            rightText.setText(context.getString(rightResId));
        }
        LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams) rightText.getLayoutParams();
        rightLayoutParams.width = (int) (AndroidUtils.getScreenWidth(context)/3.21);
        rightText.setLayoutParams(rightLayoutParams);

        leftText.setOnClickListener(view -> onLeftClick(isNewConfirm, styleType, listener, view));
        rightText.setOnClickListener(view -> onRightClick(isNewConfirm, styleType, listener, view));

        // The highlighted side gets white text and the selected state; any other styleType leaves
        // both sides unstyled.
        if(styleType == ShareConfig.RIGHT_HIGHLIGHT){
            rightText.setTextColor(context.getResources().getColor(com.tornetra.common.R.color.white));
            rightText.setSelected(true);
        } else if(styleType == ShareConfig.LEFT_HIGHLIGHT){
            leftText.setTextColor(context.getResources().getColor(com.tornetra.common.R.color.white));
            leftText.setSelected(true);
        }

        setOnKeyListener((dialog, keyCode, msg) -> onKeyDown(listener, dialog, keyCode, msg));
        setOnCancelListener(dialog -> onCancelSecond(listener, dialog));
        layout.setMinimumWidth(AndroidUtils.getScaledWidth(context, 0.8f));
        setContentView(layout);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.BaseCustomDialog);
        WindowManager.LayoutParams lap = window.getAttributes();
        // Sets the width to about 78% of the screen: 1080/1.29 = 837.2, so 837 px.
        lap.width = (int) (AndroidUtils.getScreenWidth(context)/1.29);   //设置宽度
        lap.height =  WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lap);
    }

    Button leftButton;
    Button rightButton;
    TextView leftText;
    TextView rightText;

    /**
     * Acts only on the buttons created by showSimple; before showSimple runs, rightButton is null
     * and this returns unchanged.
     */
    public void styleRightButton() {
        if(rightButton == null || context == null){
            return;
        }
        rightButton.setBackgroundResource(R.drawable.dialog_selector);
        rightButton.setTextColor(context.getResources().getColor(R.color.color_000000));
    }

    private void onCancelFirst(ConfirmCallback listener, DialogInterface dialog) {
        notifyCallback(listener);
    }

    private void onCancelSecond(ConfirmCallback listener, DialogInterface dialogInterface) {
        notifyCallback(listener);
    }

    /**
     * 不想传后面不用的参数可以用这个,注意顺序 loadingMsgResId 这变参数也可传 0
     */
    public void showWithResId(Context context, int loadingMsgResId, int loadingMsgTextResId, int leftResId, int rightResId, int styleType, final ConfirmCallback listener) {
        // The message comes from a string resource, so loadingMsgTextResId must be a valid id;
        // getString throws for an unknown one.
        showWithText(context, loadingMsgResId, context.getString(loadingMsgTextResId), leftResId, rightResId, styleType, listener);
    }

    /**
     * @param loadingMsgResId 标题
     * @param loadingMsgText 内容
     * @param leftResId       左边按钮文字
     * @param rightResId      右边按钮文字
     */
    public void showWithText(Context context, int loadingMsgResId, String loadingMsgText, int leftResId, int rightResId, int styleType, final ConfirmCallback listener) {
        // isNewConfirm is false here, so both buttons always dismiss whatever styleType is.
        showNewConfirm(context, loadingMsgResId, loadingMsgText, leftResId, rightResId, styleType, false, listener);
    }

    /**
     * Returns this so it can be chained before a show call.
     */
    public ConfirmDialog setLeftAsDefault(boolean leftAsDefault) {
        this.leftAsDefault = leftAsDefault;
        return this;
    }

    /**
     * Read at each back press, so it can change while the dialog is showing.
     */
    public void setBackCancelable(boolean cancelable) {
        backCancelable = cancelable;
    }

    /** Shows the dialog with a text message (see showWithText). */
    public void setup(Context context, int loadingMsgResId, String loadingMsgText, int leftResId, int rightResId, int styleType, final ConfirmCallback listener) {
        // Only forwards to showWithText; the caller still has to show the dialog.
        showWithText(context, loadingMsgResId, loadingMsgText, leftResId, rightResId, styleType, listener);
    }

    /**
     * Governs back and cancel only, not button clicks.
     */
    public void setCallbackEnabled(boolean enabled) {
        callbackEnabled = enabled;
    }

    /**
     * onLeft and onRight fire for button clicks and, through notifyCallback, for back and cancel.
     */
    public interface ConfirmCallback {
        void onLeft();

        void onRight();
    }
}
