/*
 * Turns a Drawable into a Bitmap of the requested size. A BitmapDrawable's own bitmap is reused or
 * scaled when its config fits; any other drawable is rendered onto a new canvas.
 */
package app.graphics

import android.graphics.Bitmap
import android.graphics.Bitmap.Config
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

fun Drawable.drawableToBitmap(width: Int = this.intrinsicWidth,
                              height: Int = this.intrinsicHeight,
                              bitmapConfig: Config? = null): Bitmap {
    return if (this is BitmapDrawable && (null == bitmapConfig || this.bitmap.config == bitmapConfig)) {
        // When no resize is needed, the drawable's own bitmap instance is returned, so changes to
        // it also show in the drawable.
        if (width == this.intrinsicWidth && height == this.intrinsicHeight) {
            this.bitmap
        } else {
            Bitmap.createScaledBitmap(this.bitmap, width, height, true)
        }
    } else {
        // Bounds are saved because setBounds below mutates the drawable, and they are restored
        // after drawing. Width and height must be positive here, or createBitmap fails.
        val oldBounds = this.bounds
        val oldLeft = oldBounds.left
        val oldTop = oldBounds.top
        val oldRight = oldBounds.right
        val oldBottom = oldBounds.bottom

        val bitmap = Bitmap.createBitmap(width, height, bitmapConfig
                ?: Config.ARGB_8888)
        this.setBounds(0, 0, width, height)
        this.draw(Canvas(bitmap))

        this.setBounds(oldLeft, oldTop, oldRight, oldBottom)
        return bitmap
    }
}
