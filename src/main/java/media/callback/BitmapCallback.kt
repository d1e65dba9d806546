/*
 * Single-method callback that is handed a bitmap once it is ready.
 */
package media.callback

import android.graphics.Bitmap

interface BitmapCallback {

    fun onBitmapReady(bitmap: Bitmap)

}
