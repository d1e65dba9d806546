/*
 * Draws a run of text as one unbreakable chip: a rounded background, the text at the span's own
 * size, and an icon. getSize and draw must agree on width, so draw reuses getSize. That width is
 * the text at textSize, plus horizontal padding on each side, plus the icon's intrinsic width. The
 * icon is loaded lazily and held through a WeakReference, so it is loaded again whenever it has
 * been collected. measureWidth gives a similar width estimate outside layout.
 */
package app.span2;

import logging.Logger2;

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

import com.blankj.utilcode.util.SizeUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 图片 + 文字 的ReplacementSpan
 */
public class DrawableTextSpan extends ReplacementSpan {

    private Context context;
    private int resId;
    private Uri imageUri;
    private int backgroundColor; // 背景颜色
    private int textColor; // 字体颜色
    private int paddingHorizontal; // 背景矩形左右相对文字的padding
    private int topInset = 0;
    private int bottomInset = 0;

    private int cornerRadius;
    private final float textSize;

    private WeakReference<Drawable> drawableRef;

    private boolean iconFirst;


    public DrawableTextSpan(Context context,
                            int resId,
                            int textColor,
                            int backgroundColor,
                            float textSize,
                            int paddingDp,
                            boolean iconFirst) {
        super();
        this.context = context;
        this.resId = resId;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        // Padding, insets and corner radius are converted from dp once, here; textSize is stored
        // as given and applied directly to the paint.
        this.paddingHorizontal = dpToPx(paddingDp);
        this.topInset = dpToPx(1);
        this.bottomInset = dpToPx(1);
        this.cornerRadius = dpToPx(4);
        this.textSize = textSize;
        this.iconFirst = iconFirst;
    }

    private Drawable getCachedDrawable() {
        // A cleared reference and a failed load both end in loadDrawable. A null result leaves the
        // reference empty, so a missing icon is looked up again on every call.
        Drawable d = drawableRef != null ? drawableRef.get() : null;
        if (d == null) {
            d = loadDrawable();
            drawableRef = new WeakReference<>(d);
        }
        return d;
    }

    private int getIconWidth() {
        Drawable d = getCachedDrawable();
        if (d == null) {
            return 0;
        }
        return d.getIntrinsicWidth();
    }

    /**
     * Loads from imageUri when it is set, otherwise from resId. Bounds are set to the intrinsic
     * size so that draw can use getBounds for centring. Errors are logged and give null, which
     * callers treat as having no icon.
     */
    public Drawable loadDrawable() {
        Drawable d = null;
        if (imageUri != null) {
            InputStream is;
            try {
                is = context.getContentResolver().openInputStream(imageUri);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                d = new BitmapDrawable(context.getResources(), bmp);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                is.close();
            } catch (Exception e) {
                Logger2.instance.error("ImageSpan", "Failed to loaded content " + imageUri, e);
            }

        } else {
            try {
                d = context.getResources().getDrawable(resId);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            } catch (Exception e) {
                Logger2.instance.log("ImageSpan", "Unable to find resource: " + resId);
            }

        }

        return d;
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        int oldColor = paint.getColor();
        float oldTextSize = paint.getTextSize();

        paint.setColor(backgroundColor);
        // A 6 px inset, in raw pixels, trims one side of the background: the right side when
        // iconFirst is set, the left side otherwise.
        int lp = 6, rp = 6;
        if (iconFirst) {
            lp = 0;
        } else {
            rp = 0;
        }
        // Taking the width from getSize keeps the background exactly as wide as the space that
        // layout reserved for the span.
        int contentWidth = getSize(paint, text, start, end, paint.getFontMetricsInt());
        RectF textRect = new RectF(x + lp, top + topInset,
                x + contentWidth - rp, bottom - bottomInset);

        canvas.drawRoundRect(textRect, cornerRadius, cornerRadius, paint);
        paint.setColor(textColor);
        paint.setTextSize(textSize);

        // Raises the baseline by half the total vertical inset; with 1 dp insets at density 3,
        // that is (3 + 3) / 2 = 3 px.
        int textY = y - (topInset + bottomInset) / 2;
        canvas.drawText(text, start, end, x + paddingHorizontal, textY, paint);
        paint.setColor(oldColor);
        paint.setTextSize(oldTextSize);

        Drawable b = getCachedDrawable();
        if (b != null) {
            //居中
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            // Centres the icon on the text's midline: with y = 50, ascent = -20, descent = 6 and
            // an icon 16 px tall, offset = 50 - 7 - 8 = 35.
            int offset = y + (fontMetricsInt.descent + fontMetricsInt.ascent) / 2 -  b.getBounds().bottom / 2;

            // The icon is placed at the trailing end, just inside the right padding and shifted by
            // lp: with contentWidth 100, padding 8, icon width 20 and lp 6, it starts at x + 78.
            canvas.save();
            // Ajust y to align text
            canvas.translate(x + contentWidth - (paddingHorizontal) - getIconWidth() + lp, offset);

            b.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Estimates the chip width without a layout. Both paddings and the icon always count; text is
     * measured at the paint's current size and suffix at the span's textSize. A null or empty part
     * adds nothing.
     */
    public int measureWidth(Paint paint, CharSequence text, CharSequence suffix) {
        int w = paddingHorizontal * 2;
        w += getIconWidth();
        if (!TextUtils.isEmpty(text)) {
            w += (int) paint.measureText(text, 0, text.length());
        }
        if (!TextUtils.isEmpty(suffix)) {
            float oldTextSize = paint.getTextSize();
            paint.setTextSize(textSize);
            w += (int) paint.measureText(suffix, 0, suffix.length());
            paint.setTextSize(oldTextSize);
        }
        return w;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        float oldTextSize = paint.getTextSize();
        paint.setTextSize(textSize);
        // fm is left untouched, so the span does not change the line's height.
        final int s = (int) paint.measureText(text, start, end) + paddingHorizontal * 2 + getIconWidth();
        paint.setTextSize(oldTextSize);
        return s;
    }

    private int dpToPx(int dp) {
        return SizeUtils.dp2px(dp);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTextSize(textSize * ds.density);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTextSize(textSize * p.density);
    }
}
