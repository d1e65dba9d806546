/*
 * A frame layout that, when inflated from XML, reads a store label's text color and text size from
 * its styled attributes and exposes them through getters for other code to apply; the shorter
 * constructors all chain into the three-argument one.
 */
package com.tornetra.mediation.ad;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.transsion.core.utils.DisplayUtil;

import com.talriza.chat.R;

/**
 * 厂商广告标签
 */
public class TStoreMarkView extends FrameLayout {

    private int textColor;
    private int textSize;

    public TStoreMarkView(Context context) {
        this(context, null);
    }

    public TStoreMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TStoreMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes both fields stay 0, not the white and 8 defaults used below.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TStoreMarkView);
            textColor = typedArray.getColor(R.styleable.TStoreMarkView_storeTextColor, Color.WHITE);
            int size = typedArray.getDimensionPixelSize(R.styleable.TStoreMarkView_storeTextSize, 0);
            // A missing or zero size falls back to 8; otherwise the pixel size is converted, so
            // textSize holds dp, not px.
            textSize = size == 0 ? 8 : DisplayUtil.pxToDp(size);
            // Android requires the TypedArray to be recycled once reading is done.
            typedArray.recycle();
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }
}
