/*
 * Draws a notification badge. It shows either a count inside a circle or pill, or a plain dot when
 * numbers are hidden or the count is not positive. Construction reads the attributes, builds the
 * paints, and formats the text once with its measured bounds. onMeasure calls computeSize to get
 * the badge size from those bounds, or from the dot radius, plus the border, and then adds
 * padding. onDraw paints the border stroke, then the fill, then the text. setBadgeNum and
 * setShowNum change the inputs to that size, so both request a new layout as well as a redraw.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.res.AppStyleable;

import com.talriza.chat.base.log.LogUtils;

public class BadgeView extends View{
    private static final String TAG = "BadgeView";
    private static final Boolean DEBUG = false;

    private int backgroundColor;
    /**
     * Shown as text only when greater than 0 and showNum is true. Otherwise only a dot is drawn.
     */
    private long badgeNum;  //徽章数值
    private TextPaint textPaint;
    private Paint paint;
    private String numPrefix;//徽章数值前缀
    private String text ="";
    private Rect textBounds = new Rect();
    /**
     * The initializer is replaced by 4dp in initAttributes.
     */
    private int textPadding = 10;
    /**
     * Both sizes are recomputed on every measure pass and then reused by drawBadge.
     */
    private int badgeHeight;//徽章高度
    private int badgeWidth;//徽章宽度
    private int borderWidth;//徽章描边宽度
    private int borderColor;//徽章描边颜色
    private boolean showNum;
    private int redRadius;//红点半径

    public BadgeView(Context context) {
        this(context,null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,AppStyleable.BadgeView);
        // getInteger yields an int, which is widened to the long field.
        badgeNum = typedArray.getInteger(AppStyleable.BadgeView_badgeNum,0);
        backgroundColor = typedArray.getColor(AppStyleable.BadgeView_badgeBackgroundColor, Color.rgb(0xFF, 0x3A, 0x6B));
        int numColor = typedArray.getColor(AppStyleable.BadgeView_badgeNumColor, Color.WHITE);
        int numSize = typedArray.getDimensionPixelSize(AppStyleable.BadgeView_badgeNumSize,spToPx(12));
        showNum = typedArray.getBoolean(AppStyleable.BadgeView_showNum,true);
        redRadius = typedArray.getDimensionPixelSize(AppStyleable.BadgeView_badgeRedSize,dpToPx(4));
        borderColor = typedArray.getColor(AppStyleable.BadgeView_badgeBorderColor, Color.WHITE);
        borderWidth = typedArray.getDimensionPixelSize(AppStyleable.BadgeView_badgeBorderWidth,0);
        numPrefix = typedArray.getString(AppStyleable.BadgeView_badgeNumPre);
        // Fixed at 4dp and not configurable from attributes.
        textPadding = dpToPx(4);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(numColor);
        textPaint.setTextSize(numSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        typedArray.recycle();
        paint = new Paint();
        paint.setAntiAlias(true );
        // textPaint must already carry its final size here, because the bounds measured now drive
        // the badge size.
        text = formatNum(badgeNum);
        textPaint.getTextBounds(text,0,text.length(), textBounds);
    }

    /**
     * Example: text bounds 14x10, padding 8 and border 2 give a height of 30 and a width of 34,
     * which is a pill. A narrower 7-wide digit gives a width of 27, raised to 30, which is a
     * circle. A dot with redRadius 8 and border 2 is 20x20.
     */
    private void computeSize() {
        //徽章高度 ＝ 内边距 ＋ 文字高度 ＋ 内边距
        if(showNum &&badgeNum > 0) {
            badgeHeight = textBounds.height() + (textPadding + borderWidth) * 2;
            badgeWidth = textBounds.width() + (textPadding +borderWidth) * 2;
            //视为圆形
            if (badgeHeight > badgeWidth) {
                badgeWidth = badgeHeight;
            }
        }else {
            badgeHeight =  (redRadius + borderWidth) * 2;
            badgeWidth  = badgeHeight;
        }
    }
    /**
     * Wraps drawBadge in save and restore, so any canvas state set inside stays local.
     */
    private void drawContent(Canvas canvas) {
        canvas.save();
        drawBadge(canvas);
        canvas.restore();
    }
    /**
     * The border is stroked first and the fill painted over it, so only the outer part of the
     * stroke stays visible.
     */
    private void drawBadge(Canvas canvas) {
        if(borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth);
            // 需要画徽章数值
            if (showNum && badgeNum > 0) {
                // 宽高一致时绘制圆形。
                if (badgeWidth == badgeHeight) {
                    // computeSize makes width equal height for short text, so one circle covers
                    // that case.
                    canvas.drawCircle(badgeWidth * 0.5f, badgeHeight * 0.5f, badgeWidth * 0.5f, paint);
                } else {
                    Path borderPath = new Path();
                    // The pill outline has four parts. The left arc starts at 90° and sweeps 180°
                    // from the bottom through the left to the top. Then comes the top edge, then
                    // the right arc from 270°, then the bottom edge back.
                    borderPath.addArc(new RectF(0, 0,badgeHeight,badgeHeight), 90F,180F);
                    borderPath.lineTo(badgeWidth-0.5f*badgeHeight,0);
                    borderPath.addArc(new RectF(badgeWidth - badgeHeight,0,badgeWidth,badgeHeight), 270f,180f);
                    borderPath.lineTo(0.5f*badgeHeight,badgeHeight);
                    canvas.drawPath(borderPath,paint);
                }
            } else {
                // Outline of the dot, centered horizontally and offset down by the border.
                canvas.drawCircle(0.5f*badgeWidth,borderWidth + redRadius,redRadius,paint);
            }
        }
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        // 需要画徽章数值
        if (showNum && badgeNum > 0) {
            Path path = new Path();
            // The fill repeats the pill shape inset by borderWidth. When width equals height, the
            // two arcs meet and form a circle.
            path.addArc(new RectF(borderWidth,borderWidth,badgeHeight-borderWidth,badgeHeight-borderWidth), 90F,180F);
            path.lineTo(badgeWidth-0.5f*badgeHeight + borderWidth,borderWidth);
            path.addArc(new RectF(badgeWidth - badgeHeight + borderWidth,borderWidth,badgeWidth - borderWidth,badgeHeight - borderWidth), 270f,180f);
            path.lineTo(0.5f*badgeHeight - borderWidth,badgeHeight - borderWidth);
            canvas.drawPath(path,paint);
            // Center alignment makes x the text's midpoint. The baseline sits textPadding plus
            // borderWidth above the bottom.
            canvas.drawText(text, badgeWidth * 0.5f, badgeHeight - textPadding - borderWidth, textPaint);
        } else {
            // The center at (radius + border, radius + border) is the middle of the square from
            // computeSize.
            canvas.drawCircle(redRadius + borderWidth,borderWidth + redRadius,redRadius,paint);
        }
    }

    /**
     * dp转px
     */
    private int dpToPx(float dp) {
        // The cast truncates any fractional pixel.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics()));
    }
    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,sp,getResources().getDisplayMetrics());
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are recomputed first, because badgeNum or showNum may have changed since the last
        // pass.
        computeSize();
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        if(DEBUG){

        }
        // resolveSize keeps the desired size unless the spec is EXACTLY, which uses the spec size,
        // or AT_MOST, which caps it.
        final int width = resolveSize(paddingLeft + paddingRight + badgeWidth,widthMeasureSpec);
        final int height = resolveSize(paddingTop + paddingBottom + badgeHeight, heightMeasureSpec);
        setMeasuredDimension((int) Math.floor(width), (int) Math.floor(height));
    }
    /**
     * 自动数值格式装化。格式化成“99+”形式。
     */
    private String formatNum(long num) {
        String result = String.valueOf(num);
        if (TextUtils.isEmpty(numPrefix)) {
            if (num > 99) {
                result = "99+";
            }
        } else {
            if (num > 99) {
                result = numPrefix + "99";
            } else if (num >= 0) {
                result = numPrefix + String.valueOf(num);
            }
        }
        return result;
    }


    /**
     * Text and bounds are refreshed before requestLayout, so the next measure sees the new size.
     */
    public void setBadgeNum(long num) {
        if(DEBUG) {
            LogUtils.errorWithTag(TAG, "setBadgeNum");
        }
        badgeNum = num;
        text = formatNum(badgeNum);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        requestLayout();
        invalidate();
    }

    /**
     * Only switches between count and dot. The formatted text is left unchanged.
     */
    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
        requestLayout();
        invalidate();
    }
}
