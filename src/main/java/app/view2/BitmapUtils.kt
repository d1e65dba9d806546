/*
 * Top-level helpers, exposed to Java as BitmapUtils, that decode a bitmap from a path or stream,
 * scale it to cover a target size, and save it as PNG before recycling it.
 */
@file:JvmName("BitmapUtils")

package app.view2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream


fun decodeFile(file: String): Bitmap? {
    val input = FileInputStream(file)
    var b: Bitmap? = null
    try {
        try {
            b = decodeStream(input)
        } catch (e: Throwable) {
            throw e
        }
    } finally {
        input?.close()
    }
    return b
}


fun decodeStream(inputStream: InputStream): Bitmap? {
    var ret: Bitmap? = null
    val options = BitmapFactory.Options()
    options.inPurgeable = true
    options.inInputShareable = true
    // Any Throwable, including OutOfMemoryError, is printed and swallowed, so callers only ever
    // see a null result.
    try {
        ret = BitmapFactory.decodeStream(inputStream, null, options)
    } catch (t: Throwable) {
        t.printStackTrace()
    }
    return ret
}


fun scaleBitmap(origin: Bitmap?, newWidth: Int, newHeight: Int): Bitmap? {
    if (origin == null) {
        return null
    }
    val height = origin.height
    val width = origin.width
    val matrix = Matrix()
    val scaleWidth = newWidth.toFloat() / width
    val scaleHeight = newHeight.toFloat() / height
    // The larger ratio makes the result cover both target sides: scaling 200x100 to 100x100 gives
    // ratios 0.5 and 1.0, so scale 1.0 keeps it at 200x100.
    val scale = Math.max(scaleWidth, scaleHeight)
    matrix.preScale(scale, scale)
    val newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
    return newBM
}

@Throws(IOException::class)
fun saveBitmap(bitmap: Bitmap, outBitmap: String, quality: Int): Boolean {
    val f = File(outBitmap)
    if (!f.exists()) {
        "file not exist : $outBitmap"
        f.createNewFile()
    } else if (bitmap.isRecycled) {
        return true
    }
    var b = false
    var fos: FileOutputStream? = null
    try {
        fos = FileOutputStream(outBitmap)
        b = bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos)
        fos.close()
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        // The bitmap is recycled on every path after the write attempt, so callers must not use it
        // afterward.
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
        try {
            fos?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return b
}
