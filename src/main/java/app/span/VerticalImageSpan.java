/*
 * An image span whose draw centers the drawable vertically on the text's midline instead of using
 * the base alignment.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y=100, ascent -20, descent 5 and a 16 px icon give 185/2 - 8 = 84.
        int transY = (y + y + fm.descent + fm.ascent) / 2 - b.getBounds().bottom / 2;

        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    public VerticalImageSpan(Drawable b) {
        super(b);
    }
}
