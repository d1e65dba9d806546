/*
 * Draws text whose glyphs are filled with a diagonal linear gradient in place of a solid color.
 * Colors come from app resources, XML attributes may replace them, and one flag makes the gradient
 * permanent. Otherwise the gradient shader is set on the paint only while the view is selected or
 * pressed, and removed in any other state.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.talriza.chat.net.R;

public class GradientTextView extends AppCompatTextView {
    /**
     * These starting values are always overwritten at the start of init with the resource colors.
     */
    private int startColor = Color.parseColor("#ff974c"); // 开始渐变色
    private int endColor = Color.parseColor("#ff974c");  // 结束渐变色
    private LinearGradient gradient; //渐变
    private boolean useGradient = false;

    public GradientTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }


    public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void init(Context context, AttributeSet attrs, int defStyle) {
        // Resource colors apply even with no attributes, so a view created in code still draws the
        // resource gradient.
        startColor = getResources().getColor(R.color.tab_left_color);
        endColor   = getResources().getColor(R.color.tab_right_color);
        if (attrs==null){
            return;
        }
        // Styleable positions: 0 turns the gradient on permanently, 1 is the start color, 2 is the
        // end color.
        TypedArray a = getContext().obtainStyledAttributes(attrs, com.talriza.chat.R.styleable.GradientTextView, defStyle, 0);
        startColor = a.getColor(1, startColor);
        endColor = a.getColor(2,endColor);
        useGradient = a.getBoolean(0,false);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Built lazily on the first draw and then reused, so it spans the measured size at that
        // moment, from the top-left to the bottom-right corner.
        if (gradient==null){
            if (useGradient){
                gradient = new LinearGradient(0, 0, getMeasuredWidth(),
                        getMeasuredHeight(), startColor, endColor,
                        Shader.TileMode.CLAMP);
            }else {
                gradient = new LinearGradient(0, 0, getMeasuredWidth(),
                        getMeasuredHeight(), startColor, endColor,
                        Shader.TileMode.CLAMP);
            }
        }
        // Clearing the shader in the other branch returns the text to its normal text color.
        if (isSelected()||isPressed() || useGradient) {
            getPaint().setShader(gradient);
        } else {
            getPaint().setShader(null);
        }
        super.onDraw(canvas);
    }
}
