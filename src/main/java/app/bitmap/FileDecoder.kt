/*
 * Decodes the image file at the given path string into a Bitmap using the given options.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object FileDecoder : BitmapDecoder<String>() {
    override fun decode(data: String, ops: BitmapFactory.Options): Bitmap? = with(data) {
        BitmapFactory.decodeFile(this, ops)
    }
}
