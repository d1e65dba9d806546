/*
 * A vertical button that inflates its own layout, fills an icon and a label from XML attributes,
 * and passes clicks to an ItemClickListener. The enabled look comes from the icon's selected state
 * and a brighter or dimmer label color. The one-argument setEnable also toggles clickability,
 * while the two-argument form records the flag that isEnable returns.
 */
package com.talriza.chat.camera.edit.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talriza.chat.net.R;

import camera.edit.ItemClickListener;

public class TextEditorButton extends LinearLayout {

    private ImageView icon;
    private TextView label;

    public TextEditorButton(Context context) {
        super(context);
        init(context, null);
    }

    private boolean enabled = true;
    private String text;
    private int iconResId;
    private ItemClickListener itemClickListener;

    private void setupClick() {
        setClickable(true);
        setOnClickListener(this::dispatchClick);
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setClipChildren(false);

        // These lookups need the inflate call in init to have run first; initViews is only called
        // from there.
        icon = findViewById(R.id.mButtonImg);
        label = findViewById(R.id.mButtonLabel);

        icon.setImageResource(iconResId);
        label.setText(text);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_text_editor_button, this, true);
        if (attrs != null) {
            // The label text comes from index 1 of the styleable and the icon resource from index
            // 0, which defaults to 0 when absent; without attributes both stay null and 0.
            TypedArray a = context.obtainStyledAttributes(attrs, com.talriza.chat.R.styleable.TextEditorButton);
            text = a.getString(1);
            iconResId = a.getResourceId(0, 0);
            a.recycle();
        }
        initViews();
        setupClick();
        // Starts in the enabled look, which also keeps the view clickable after setupClick.
        setEnable(true);

    }


    private void dispatchClick(View v) {
        // A click with no listener set is dropped.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v);
        }
    }

    public void setEnable(boolean enable) {
        icon.setSelected(enable);
        label.setTextColor(enable ? ContextCompat.getColor(getContext(), R.color.white_60_p)
                : ContextCompat.getColor(getContext(), R.color.white_18_p));
        setClickable(enable);
    }

    public TextEditorButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setEnable(boolean enable, boolean immediate) {
        icon.setSelected(enable);
        label.setTextColor(enable ? ContextCompat.getColor(getContext(), R.color.white_60_p)
                : ContextCompat.getColor(getContext(), R.color.white_18_p));
        this.enabled = enable;
    }

    public boolean isEnable() {
        return enabled;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
