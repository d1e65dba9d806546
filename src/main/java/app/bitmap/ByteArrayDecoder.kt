/*
 * Decodes an entire byte array, from offset 0 through its size, into a Bitmap using the given
 * options.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object ByteArrayDecoder : BitmapDecoder<ByteArray>() {
    override fun decode(data: ByteArray, ops: BitmapFactory.Options): Bitmap? = with(data) {
        BitmapFactory.decodeByteArray(this, 0, size, ops)
    }
}
