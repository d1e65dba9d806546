/*
 * Carries an optional bitmap, its left position and width, and whether it is drawn.
 */
package app.download3

import android.graphics.Bitmap

data class BitmapInfo(val bitmap: Bitmap?, val left: Float?, val width: Float?, val draw: Boolean)
