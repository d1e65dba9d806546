/*
 * Encodes a bitmap into an in-memory buffer at fixed quality 85, then writes the whole byte array
 * to a file and returns whether the write succeeded.
 */
package com.talriza.chat.camera.mvcut.crop.widget

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class BitmapFileSaver {

    companion object {
        /**
         * 保存位图到文件
         * @param bmp       位图对象
         * @param file      目标文件
         * @param format    压缩格式
         */
        fun saveBitmap(bmp: Bitmap?, file: File?, format: Bitmap.CompressFormat): Boolean {
            var isSuccess = false
            // A null bitmap or file skips all work and returns false.
            if (bmp != null && file != null) {
                val bout = ByteArrayOutputStream()
                // Quality 85 affects lossy formats; PNG ignores the quality value.
                bmp.compress(format, 85, bout)
                val data = bout.toByteArray()
                isSuccess = writeBytes(data, file)
            }
            return isSuccess
        }

        fun writeBytes(data: ByteArray, file: File): Boolean {
            var fos: FileOutputStream? = null
            try {
                // Opening the stream replaces any existing file contents; an IOException while
                // opening, writing or flushing returns false.
                fos = FileOutputStream(file)
                fos.write(data)
                fos.flush()
            } catch (e: IOException) {
                return false
            } finally {
                // Errors on close are swallowed, so they never change the result.
                try {
                    if (fos != null) {
                        fos.close()
                    }
                } catch (e: IOException) {
                }

            }
            return true
        }

    }
}
