// Stand-in for StickerView (com.xiaopo.flying.sticker, not served): a text sticker — centred text over
// an optional background drawable, with a solid or gradient fill and an optional (solid or gradient) outline.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Unlike the library's TextSticker, whose size is its background drawable's intrinsic size and
 * whose resizeText shrinks the text size until it fits that box, this stub keeps the text size and
 * sizes the sticker from the laid-out text plus padding, growing it only to cover the drawable.
 */
public class TextSticker extends Sticker {
    private final Context context;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private int[] textColors;
    private int[] strokeColors;
    private int strokeWidth;
    private StaticLayout layout;
    private int width;
    private int height;

    public TextSticker(Context context) {
        this.context = context;
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, context.getResources().getDisplayMetrics());
        textPaint.setTextSize(size);
        textPaint.setColor(Color.WHITE);
        strokePaint.setTextSize(size);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        resizeText();
    }

    public String getText() {
        return text;
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public TextSticker setTextColor(int color) {
        textColors = null;
        textPaint.setShader(null);
        textPaint.setColor(color);
        return this;
    }

    /** Fills the text with a left-to-right gradient of these colours. */
    public TextSticker setTextColors(int[] colors) {
        textColors = colors;
        return this;
    }

    public TextSticker setStrokeColor(int color) {
        strokeColors = null;
        strokePaint.setShader(null);
        strokePaint.setColor(color);
        return this;
    }

    public TextSticker setStrokeColors(int[] colors) {
        strokeColors = colors;
        return this;
    }

    public TextSticker setStrokeWidth(int width) {
        strokeWidth = width;
        strokePaint.setStrokeWidth(width);
        return this;
    }

    public TextSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /** Lays the text out again; call after changing text, size or background. */
    public TextSticker resizeText() {
        int maxWidth = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            maxWidth = drawable.getIntrinsicWidth();
        }
        int textWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(text, textPaint)) + strokeWidth * 2;
        int layoutWidth = Math.max(1, Math.min(maxWidth, Math.max(textWidth, 1)));
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, layoutWidth)
                .setAlignment(alignment).build();
        int pad = strokeWidth * 2 + 8;
        width = layoutWidth + pad * 2;
        height = layout.getHeight() + pad * 2;
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            width = Math.max(width, drawable.getIntrinsicWidth());
            height = Math.max(height, drawable.getIntrinsicHeight());
        }
        return this;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    private static Shader gradient(int[] colors, float w) {
        return colors == null || colors.length < 2 ? null
                : new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.CLAMP);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        if (isFlippedHorizontally()) {
            canvas.scale(-1, 1, width / 2f, height / 2f);
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        if (layout != null) {
            canvas.translate((width - layout.getWidth()) / 2f, (height - layout.getHeight()) / 2f);
            if (strokeWidth > 0) {
                Shader s = gradient(strokeColors, layout.getWidth());
                if (s != null) {
                    strokePaint.setShader(s);
                }
                new StaticLayout(text, strokePaint, layout.getWidth(), alignment, 1f, 0f, false).draw(canvas);
            }
            Shader fill = gradient(textColors, layout.getWidth());
            if (fill != null) {
                textPaint.setShader(fill);
            }
            layout.draw(canvas);
        }
        canvas.restore();
    }
}
