/*
 * A plain holder of a url and a length, kept by @Keep from code shrinking.
 */
package com.talriza.chat.camera.music.database

import androidx.annotation.Keep

@Keep
class DownInfo {
    lateinit var url: String
    var length: Long = 0
}
