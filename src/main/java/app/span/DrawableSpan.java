/*
 * Replaces a text range with a rounded, filled label that draws the text at a fixed size, with an
 * icon at one end. getSize adds two horizontal paddings and the icon width to the text width. draw
 * reuses that width for the background, starts the text after the left padding and places the icon
 * against the right padding. The icon comes from a content Uri or a drawable resource and is kept
 * behind a weak reference, so it is loaded again whenever that reference has been cleared.
 */
package app.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.Log;

import com.talriza.chat.utils.CommonUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class DrawableSpan extends ReplacementSpan {

    /**
     * 背景颜色
     */
    private int backgroundColor;

    /**
     * 圆角半径
     */
    private int cornerRadius;

    /**
     * 上部距离
     */
    private int marginTop;

    /**
     * 字体大小
     */
    private final float textSize;

    /**
     * 下部距离
     */
    private int marginBottom;

    /**
     * 字体颜色
     */
    private int textColor;

    private Uri imageUri;

    private int resId;

    private Context context;

    private int horizontalPadding;

    /**
     * 是否在右侧
     */
    private boolean iconOnRight;

    /**
     * This weak cache may hold null after a failed load, and the next access then tries to load
     * again.
     */
    private WeakReference<Drawable> drawableRef;

    public DrawableSpan(
            Context context,
            int resId,
            int textColor,
            int backgroundColor,
            float textSize,
            int horizontalPadding,
            boolean iconOnRight) {
        this.context = context;
        this.resId = resId;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        // Padding, margins and corner radius are given in dp and converted to pixels once here,
        // while textSize is kept exactly as passed.
        this.horizontalPadding = dpToPx(horizontalPadding);
        this.marginTop = dpToPx(1);
        this.marginBottom = dpToPx(1);
        this.cornerRadius = dpToPx(4);
        this.textSize = textSize;
        this.iconOnRight = iconOnRight;
    }

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;
        if (wr != null)
            d = wr.get();
        // Covers a first call, a reference the collector has cleared and an earlier failed load;
        // each of these decodes the image again.
        if (d == null) {
            d = loadDrawable();
            drawableRef = new WeakReference<>(d);
        }
        return d;
    }

    private int getDrawableWidth() {
        Drawable d = getCachedDrawable();
        if (d == null) {
            return 0;
        }
        // Returns 0 when no icon loads, so every width computed here then reduces to text plus
        // padding.
        return d.getIntrinsicWidth();
    }

    public Drawable loadDrawable() {
        Drawable d = null;
        if (imageUri != null) {
            try {
                InputStream is = context.getContentResolver().openInputStream(this.imageUri);
                Bitmap b = BitmapFactory.decodeStream(is);
                d = new BitmapDrawable(context.getResources(), b);
                // Bounds are set to the intrinsic size so draw renders the image at natural size
                // and can treat getBounds().bottom as its height.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                is.close();
            } catch (Exception e) {
                Log.e("ImageSpan", "Failed to loaded content " + this.imageUri, e);
            }
        } else {
            try {
                d = context.getResources().getDrawable(resId);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            } catch (Exception e) {
                Log.e("ImageSpan", "Unable to find resource: " + resId);
            }
        }

        return d;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        int oldColor = paint.getColor();
        float oldTextSize = paint.getTextSize();
        paint.setColor(backgroundColor);

        // Trims 6 pixels from the background's left edge when the icon is not on the right, and
        // from the right edge otherwise; left is also added to the icon's x offset below.
        int left = iconOnRight ? 0 : 6;
        int right = iconOnRight ? 6 : 0;

        //决定背景宽度
        int width = getSize(paint, text, start, end, paint.getFontMetricsInt());

        //画个圆角背景
        RectF bgRectF = new RectF(x + left, top + marginTop, x + width - right, bottom - marginBottom);
        canvas.drawRoundRect(bgRectF, cornerRadius, cornerRadius, paint);

        //写文字
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        // Lifts the baseline by the mean of the two margins; if each margin is 3 px, the text is
        // drawn 3 px above y.
        int offset = (marginTop + marginBottom) / 2;
        int textY = y - offset;
        canvas.drawText(text, start, end, x + horizontalPadding, textY, paint);
        paint.setColor(oldColor);
        paint.setTextSize(oldTextSize);

        // The paint's original text size was restored just above, so the icon is centered against
        // the caller's font metrics rather than textSize.
        Drawable b = getCachedDrawable();
        if (b != null) {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Centers the icon on the text midline: y=100, ascent -20, descent 5 and a 16 px tall
            // icon give 100 + (-15/2 = -7) - 8 = 85.
            int transY = y + (fm.descent + fm.ascent) / 2 - b.getBounds().bottom / 2;

            canvas.save();
            // With width 72, padding 8, a 16 px icon, x=0 and left 0, the icon starts at 48 and
            // ends where the right padding begins.
            canvas.translate(x + width - horizontalPadding - getDrawableWidth() + left, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }

    public int measureLabelWidth(Paint paint, CharSequence labelText, CharSequence valueText) {
        // Same sum as getSize, but the label is measured at the paint's current size and only the
        // value at textSize.
        int w = horizontalPadding + horizontalPadding + getDrawableWidth();
        if (!TextUtils.isEmpty(labelText)) {
            w += (int) paint.measureText(labelText, 0, labelText.length());
        }

        if (!TextUtils.isEmpty(valueText)) {
            float oldTextSize = paint.getTextSize();
            paint.setTextSize(textSize);
            w += (int) paint.measureText(valueText, 0, valueText.length());
            paint.setTextSize(oldTextSize);
        }
        return w;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        float oldTextSize = paint.getTextSize();
        paint.setTextSize(textSize);
        // Text 40 px wide at textSize, padding 8 px and a 16 px icon give 40 + 8 + 8 + 16 = 72.
        int w = (int) paint.measureText(text, start, end) + horizontalPadding + horizontalPadding
                + getDrawableWidth();
        paint.setTextSize(oldTextSize);
        return w;
    }

    private int dpToPx(int dp) {
        return CommonUtils.dpToPx(context, dp);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Scales textSize by screen density; updateMeasureState does the same, so measuring and
        // drawing state agree.
        ds.setTextSize(textSize * ds.density);
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        ds.setTextSize(textSize * ds.density);
    }
}
