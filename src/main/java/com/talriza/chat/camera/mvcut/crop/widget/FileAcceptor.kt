/*
 * Single-method check on a File; FileFilterAdapter forwards Glide disk-cache writes here.
 */
package com.talriza.chat.camera.mvcut.crop.widget

import java.io.File

interface FileAcceptor {
    fun accept(file: File): Boolean
}
