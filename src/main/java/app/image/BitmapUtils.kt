package app.image

import android.graphics.Bitmap
import android.graphics.Matrix

class BitmapUtils {
    companion object {
        fun scaleBitmap(source: Bitmap, destW: Int, destH: Int): Bitmap {
            val sourceWidth = source.getWidth()
            val sourceHeight = source.getHeight()
            // Each axis is scaled on its own so the result has exactly the requested size.
            val xScale = destW.toFloat() / sourceWidth
            val yScale = destH.toFloat() / sourceHeight

            val matrix = Matrix()
            matrix.postScale(xScale, yScale)

            // Filtering is on, so scaled pixels are smoothed. Example: 200x100 to 100x100 uses
            // scales 0.5 and 1.0.
            return Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, true)
        }
    }
}
