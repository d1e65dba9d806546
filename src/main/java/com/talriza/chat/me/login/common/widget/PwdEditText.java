/*
 * An AppCompatEditText whose text direction follows the app's layout direction: it is forced
 * right-to-left when AndroidUtils reports an RTL layout, and otherwise decided by the locale.
 */
package com.talriza.chat.me.login.common.widget;

import android.content.Context;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatEditText;

import app.util2.AndroidUtils;

public class PwdEditText extends AppCompatEditText {
    public PwdEditText(Context context) {
        super(context);
    }

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Keep
    @Override
    public TextDirectionHeuristic getTextDirectionHeuristic() {
        if(AndroidUtils.isRtlLayout()){
            return TextDirectionHeuristics.RTL;
        }else{
            return TextDirectionHeuristics.LOCALE;
        }
    }
}
