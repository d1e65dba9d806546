package app.bitmap

import android.graphics.BitmapFactory

object SampleSizeCalculator {
    /**
     * Calculate an inSampleSize for use in a [android.graphics.BitmapFactory.Options] object when decoding
     * bitmaps using the decode* methods from [android.graphics.BitmapFactory]. This implementation calculates
     * the closest inSampleSize that is a power of 2 and will result in the final decoded bitmap
     * having a width and height equal to or larger than the requested width and height.
     *
     * @param options   An options object with out* dimensions already populated (set a true for
     * inJustDecodeBounds to read dimensions)
     * @param reqWidth  The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return The value to be used for inSampleSize
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val (height: Int, width: Int) = with(options) { outHeight to outWidth }
        var inSampleSize = 1
        if (reqHeight > 0 && reqWidth > 0 && (height > reqHeight || width > reqWidth)) {
            // Either requested size zero or negative, or an image that already fits, leaves
            // inSampleSize at 1. Example: 4000x3000 to 1000x750 gives halves 2000x1500, which
            // allow 2 and then 4; 8 fails, so the result is 4 and the decode is 1000x750.
            val halfHeight = height / 2
            val halfWidth = width / 2
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }
}
