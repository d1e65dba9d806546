/*
 * Draws a bold white text label on a gradient shape that ends in a pointed tail on the trailing
 * side, and mirrors both shape and gradient for right-to-left layouts. The constructor reads the
 * text and tail width from XML, adds one TextView child and pads the frame so the text stays clear
 * of the tail. Each dispatchDraw builds the gradient and a five-point path from the measured size,
 * fills it, then lets the child text draw on top.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talriza.chat.net.R;

import app.util2.AndroidUtils;

/**
 * 带尾部尖角的渐变背景标签，方向随布局方向（RTL）变化
 */
public class FlagView extends FrameLayout {
    /**
     * Zero marks "no resource id"; it is both the default passed to getResourceId and the value
     * checked before choosing between the resource id and the plain text.
     */
    public final static int ID_NULL = 0;
    private int textResId = ID_NULL;
    private TextView textView;
    private static final double sqrt3 = Math.sqrt(3); // 常数β
    /**
     * Horizontal size of the pointed tail in pixels, 12 unless the XML attribute sets it; it
     * drives the padding and the path geometry.
     */
    private int tailWidth = 12; //尾部宽度

    public FlagView(Context context) {
        this(context, null);
    }

    public FlagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, com.talriza.chat.R.styleable.FlagView, defStyleAttr, 0);

        int n = a.getIndexCount();

        CharSequence text = "";
        // Only attributes actually set in XML or the style are visited; the case values are
        // positions in the FlagView styleable array, not attribute ids.
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0: // 文字
                    // The text attribute is read twice, as a resource id and as raw text, so a
                    // string reference and a literal both work.
                    textResId = a.getResourceId(attr, ID_NULL);
                    text = a.getText(attr);
                    break;
                case 1: // 尾部宽度
                    tailWidth = a.getDimensionPixelSize(attr, tailWidth);
                    break;
                default:
                    break;
            }
        }

        a.recycle();
        textView = new TextView(context);
        addView(textView);
        // Padding on the tail side keeps the child text off the tail: left in RTL, right
        // otherwise, matching where the path puts the point.
        if (AndroidUtils.isRtlLayout()) {
            setPadding(tailWidth, 0, 0, 0);
        } else {
            setPadding(0, 0, tailWidth, 0);
        }
        textView.setTextColor(getResources().getColor(com.tornetra.common.R.color.white));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextSize(10);
        textView.setPadding(6,2,6,2);

        // A resource id wins over raw text; with neither, the TextView stays empty.
        if (textResId != ID_NULL) {
            textView.setText(textResId);
        }else if(!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A hardware layer makes the DST_OVER fill blend with this view's own pixels instead of
        // whatever lies beneath it.
        setLayerType(LAYER_TYPE_HARDWARE,null);

        int startColor;
        int endColor;
        // Swapping the colors keeps the gradient running from the leading edge to the tail in both
        // directions.
        if (AndroidUtils.isRtlLayout()) {
            startColor = getResources().getColor(R.color.flag_bg_end);
            endColor = getResources().getColor(R.color.flag_bg_start);
        } else {
            startColor = getResources().getColor(R.color.flag_bg_start);
            endColor = getResources().getColor(R.color.flag_bg_end);
        }
        LinearGradient gradient = new LinearGradient(0, 0,
                getMeasuredWidth(), getMeasuredHeight(), startColor, endColor, Shader.TileMode.CLAMP);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(gradient);
        mPaint.setStyle(Paint.Style.FILL);
        // DST_OVER paints the shape beneath anything already on the canvas, so an existing
        // background stays on top of it.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

        int viewWidth2 = getMeasuredWidth();
        int viewHeight2 = getMeasuredHeight();
        // Half the height gives the y of the tail tip; height 20 gives 10, and odd heights round
        // down, so 21 also gives 10.
        int r = (0 + viewHeight2) / 2;

        int startIndex = 0;
        if (AndroidUtils.isRtlLayout()) {
            startIndex += tailWidth;
        }
        // 尾部尖角开始的横坐标
        int tailStart = AndroidUtils.isRtlLayout() ? viewWidth2 : viewWidth2 - tailWidth;

        // Example with width 100, height 20 and tail 12. LTR points: (0,0), (88,0), (100,10),
        // (88,20), (0,20). RTL points: (12,0), (100,0), (100,20), (12,20), (0,10).
        Path path = new Path();
        path.moveTo(startIndex, 0);
        path.lineTo(tailStart, 0);
        if (!AndroidUtils.isRtlLayout()) {
            path.lineTo(viewWidth2, r);
        }
        path.lineTo(tailStart, viewHeight2);
        path.lineTo(startIndex, viewHeight2);
        if (AndroidUtils.isRtlLayout()) {
            path.lineTo(startIndex - tailWidth, r);
        }
        //闭合Path，否则绘制的图像不闭合。
        path.close();
        canvas.drawPath(path, mPaint);
        // Children are drawn after the shape, which keeps the text above the gradient.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置文字
     */
    public void setText(int resId) {
        // Only the child TextView changes; padding and shape stay the same.
        textView.setText(resId);
    }
}
