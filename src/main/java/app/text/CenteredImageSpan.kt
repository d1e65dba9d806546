/*
 * Draws an ImageSpan bitmap vertically centred on the text line instead of sitting on the
 * baseline. The drawable is held weakly and fetched again from getDrawable only after it has been
 * collected.
 */
package app.text

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import java.lang.ref.WeakReference

class CenteredImageSpan(context: Context, bitmap: Bitmap) : ImageSpan(context, bitmap) {
    private var cachedDrawable: WeakReference<Drawable>? = null

    private fun resolveDrawable(): Drawable {
        var drawable = cachedDrawable?.get()
        if (drawable == null) {
            drawable = getDrawable()
            cachedDrawable = WeakReference(drawable)
        }
        return drawable!!
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val drawable = resolveDrawable()
        val fontMetrics = paint.fontMetricsInt
        // Vertically center the drawable on the text line around the baseline
        val centeredY = (y + y + fontMetrics.descent + fontMetrics.ascent) / 2 - drawable.bounds.bottom / 2
        // Save and restore keep the translation from affecting later drawing on this canvas.
        canvas.save()
        canvas.translate(x, centeredY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
