/*
 * Draws a vertical divider from the top padding to the bottom padding along the leading edge (left
 * in LTR, right in RTL), after the normal RelativeLayout drawing. onDraw runs only when the layout
 * actually draws itself, for example when it has a background.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.talriza.chat.net.R;

import app.util2.AndroidUtils;

public class subCommentRelativeLayout extends RelativeLayout {
    private Paint paint;

    public subCommentRelativeLayout(Context context) {
        super(context);
    }

    public subCommentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public subCommentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float startX = AndroidUtils.isRtlLayout() ? getWidth() : 0;
        float startY = getPaddingTop();
        float stopX = AndroidUtils.isRtlLayout() ? getWidth() : 0;
        float stopY = getHeight()
                - getPaddingBottom();

        // The paint is created on the first draw and reused afterwards. The 4 px stroke is
        // centered on the edge coordinate, so half of it lies outside the view bounds.
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(4);
            paint.setColor(getResources().getColor(R.color.color_dbdbdb));
        }

        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }
}
