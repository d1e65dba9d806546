/*
 * A dialog fragment whose whole view is built in code from the settings stored in its Builder.
 * Builder setters, many of them aliases that write the same field, collect texts, colours,
 * backgrounds, padding and listeners; build() attaches that Builder to a new fragment and applies
 * cancelable. onCreateView adds an optional icon, title and message, then a row with a left
 * (negative) and/or right (positive) button. A button click dismisses the dialog and calls every
 * matching DialogListener method, while a cancel of the dialog itself goes to the
 * DialogCancelListener.
 */
package com.tn.lib.widget.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Alert dialog with a title, a message and up to two buttons, made through {@link Builder}.
 * The left button is the negative (cancel) one, the right button the positive (confirm) one.
 */
public class AlertDialogBuilder extends CommonDialog {

    /** Told when a touch lands outside the dialog. */
    public interface TouchOutsideListener {
        void onTouchOutside();
    }

    /**
     * Starts as a default Builder, so a fragment made without build() still renders: no icon,
     * title or message, and a single right button with the system OK text.
     */
    private Builder builder = new Builder();

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initViews(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() can be null here, so the touch-outside flag is applied only when a dialog
        // exists.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(builder.cancelableOnTouchOutside);
        }
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // A horizontal padding of 0 or more switches to the Builder's two padding values; the
        // default -1 keeps 20dp on every side, which is 40px at density 2.
        if (builder.paddingHorizontal >= 0) {
            root.setPadding(builder.paddingHorizontal, builder.paddingVertical,
                    builder.paddingHorizontal, builder.paddingVertical);
        } else {
            root.setPadding(pad, pad, pad, pad);
        }
        // At least 280dp wide, however short the texts are.
        root.setMinimumWidth((int) (280 * density));
        if (builder.iconRes != 0) {
            // The icon sits centred above the title.
            ImageView icon = new ImageView(requireContext());
            icon.setImageResource(builder.iconRes);
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconLp.gravity = Gravity.CENTER_HORIZONTAL;
            iconLp.bottomMargin = pad / 2;
            root.addView(icon, iconLp);
        }
        // TextUtils.isEmpty treats null and "" alike, so an unset or empty title adds no view; the
        // message below follows the same rule.
        if (!TextUtils.isEmpty(builder.title)) {
            TextView title = new TextView(requireContext());
            title.setText(builder.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            // A null titleColor means none was set, which falls back to the default text colour.
            title.setTextColor(builder.titleColor != null ? builder.titleColor : Color.parseColor("#222222"));
            title.setGravity(Gravity.CENTER);
            root.addView(title);
        }
        if (!TextUtils.isEmpty(builder.message)) {
            TextView message = new TextView(requireContext());
            message.setText(builder.message);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            message.setTextColor(Color.parseColor("#666666"));
            message.setGravity(builder.contentGravity);
            message.setPadding(0, pad / 2, 0, 0);
            root.addView(message);
        }
        // The button row is always added, even when only one button will fill it.
        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad, 0, 0);
        root.addView(buttons);
        // Which buttons appear: with nothing set, only the right one shows, with the system OK
        // text. setNegativeText together with setPositiveText gives both buttons. setButtonText
        // gives only the left one with its text; if that text is null, the left button shows the
        // system Cancel text.
        if (builder.negativeText != null || builder.singleButton) {
            TextView left = button(builder.negativeText != null ? builder.negativeText
                    : getString(android.R.string.cancel), builder.negativeBackground, builder.negativeTextColor);
            left.setOnClickListener(v -> {
                // Dismissal comes first, then all six left-button names are called in this fixed
                // order; a listener overrides whichever it uses and the rest stay empty defaults.
                dismissSafely();
                // The listener is read at click time, so one set on the Builder after the view was
                // built is still used.
                DialogListener l = builder.listener;
                if (l != null) {
                    l.onLeftClick();
                    l.onLeft();
                    l.onCancel();
                    l.onNegative();
                    l.onNegativeClick();
                    l.onCancelClick();
                }
            });
            // Both buttons are 40dp high with zero width and weight 1, so two of them split the
            // row equally and a lone button spans all of it.
            buttons.addView(left, new LinearLayout.LayoutParams(0, (int) (40 * density), 1f));
        }
        if (!builder.singleButton) {
            TextView right = button(builder.positiveText != null ? builder.positiveText
                    : getString(android.R.string.ok), builder.positiveBackground, builder.positiveTextColor);
            right.setOnClickListener(v -> {
                // Same order as the left button: dismiss first, then all six right-button names.
                dismissSafely();
                DialogListener l = builder.listener;
                if (l != null) {
                    l.onRightClick();
                    l.onRight();
                    l.onConfirm();
                    l.onPositive();
                    l.onPositiveClick();
                    l.onConfirmClick();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (40 * density), 1f);
            // Only the right button carries a start margin, which leaves a 10dp gap between the
            // two buttons and none when it stands alone.
            lp.setMarginStart(pad / 2);
            buttons.addView(right, lp);
        }
        return root;
    }

    /**
     * A background of 0 means none was set and selects the fixed default fill colour; a null
     * textColor selects the default text colour.
     */
    private TextView button(CharSequence text, int background, Integer textColor) {
        TextView tv = new TextView(requireContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        if (background != 0) {
            tv.setBackgroundResource(background);
        } else {
            tv.setBackgroundColor(Color.parseColor("#F2F2F2"));
        }
        tv.setTextColor(textColor != null ? textColor : Color.parseColor("#222222"));
        return tv;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (builder.cancelListener != null) {
            builder.cancelListener.onCancel();
        }
    }

    public static class Builder {
        private CharSequence title;
        private CharSequence message;
        private CharSequence negativeText;
        private CharSequence positiveText;
        private int negativeBackground;
        private int positiveBackground;
        /**
         * Integer so that null can mean no colour was chosen, which selects the default;
         * positiveTextColor and titleColor work the same way.
         */
        private Integer negativeTextColor;
        private Integer positiveTextColor;
        /**
         * Gravity of the message text; the default centres it.
         */
        private int contentGravity = Gravity.CENTER;
        private boolean cancelable = true;
        private boolean cancelableOnTouchOutside = true;
        /**
         * Set only by setButtonText and never cleared, so a later call to another text setter does
         * not bring the right button back.
         */
        private boolean singleButton;
        private DialogListener listener;
        private DialogCancelListener cancelListener;
        private TouchOutsideListener touchListener;
        private int iconRes;
        private Integer titleColor;
        /**
         * -1 marks the padding as unset; onCreateView tests only paddingHorizontal to choose
         * between these values and the 20dp default.
         */
        private int paddingHorizontal = -1;
        private int paddingVertical = -1;

        /** An icon shown above the title. */
        public Builder setIconRes(int resId) {
            this.iconRes = resId;
            return this;
        }

        /** The title's text colour. */
        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        /** The content padding: left and right, top and bottom (pixels). */
        public Builder setPadding(int horizontal, int vertical) {
            this.paddingHorizontal = horizontal;
            this.paddingVertical = vertical;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setContent(CharSequence content) {
            return setMessage(content);
        }

        public Builder setContentGravity(int gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder setCancelText(CharSequence text) {
            return setNegativeText(text);
        }

        /** The sub button is the action (positive, right); the main one the highlighted way out (negative, left). */
        public Builder setSubButtonText(CharSequence text) {
            return setPositiveText(text);
        }

        public Builder setNegativeButton(CharSequence text) {
            return setNegativeText(text);
        }

        /** A dialog with this one button only; its click is the left (cancel) click. */
        public Builder setButtonText(CharSequence text) {
            this.singleButton = true;
            return setNegativeText(text);
        }

        public Builder setPositiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder setConfirmText(CharSequence text) {
            return setPositiveText(text);
        }

        /**
         * "Main button" means the negative, left one, so this writes negativeText.
         */
        public Builder setMainButtonText(CharSequence text) {
            return setNegativeText(text);
        }

        public Builder setPositiveButton(CharSequence text) {
            return setPositiveText(text);
        }

        public Builder setNegativeBackground(int resId) {
            this.negativeBackground = resId;
            return this;
        }

        public Builder setCancelBackground(int resId) {
            return setNegativeBackground(resId);
        }

        public Builder setSubButtonBackground(int resId) {
            return setPositiveBackground(resId);
        }

        public Builder setNegativeTextColor(int color) {
            this.negativeTextColor = color;
            return this;
        }

        public Builder setCancelTextColor(int color) {
            return setNegativeTextColor(color);
        }

        public Builder setSubButtonTextColor(int color) {
            return setPositiveTextColor(color);
        }

        public Builder setPositiveBackground(int resId) {
            this.positiveBackground = resId;
            return this;
        }

        public Builder setConfirmBackground(int resId) {
            return setPositiveBackground(resId);
        }

        /**
         * Backgrounds follow the same pairing: main is negative, sub is positive.
         */
        public Builder setMainButtonBackground(int resId) {
            return setNegativeBackground(resId);
        }

        public Builder setPositiveTextColor(int color) {
            this.positiveTextColor = color;
            return this;
        }

        public Builder setConfirmTextColor(int color) {
            return setPositiveTextColor(color);
        }

        public Builder setMainButtonTextColor(int color) {
            return setNegativeTextColor(color);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(DialogListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDialogListener(DialogListener listener) {
            return setListener(listener);
        }

        public Builder setClickListener(DialogListener listener) {
            return setListener(listener);
        }

        public Builder setCancelListener(DialogCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setTouchListener(TouchOutsideListener listener) {
            this.touchListener = listener;
            return this;
        }

        public AlertDialogBuilder build() {
            AlertDialogBuilder dialog = new AlertDialogBuilder();
            // The fragment keeps this Builder itself rather than a copy, so setters called on it
            // before the view is created still take effect.
            dialog.builder = this;
            // Cancelable is applied to the fragment at once; the touch-outside flag waits until
            // onCreateView, when the dialog exists.
            dialog.setCancelable(cancelable);
            return dialog;
        }

        public AlertDialogBuilder create() {
            // Alias of build().
            return build();
        }
    }
}
