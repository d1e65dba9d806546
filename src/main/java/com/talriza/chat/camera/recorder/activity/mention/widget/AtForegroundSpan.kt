/*
 * Colour span holding a mentioned user's id, name and start/end offsets; length is end minus
 * start.
 */
package com.talriza.chat.camera.recorder.activity.mention.widget

import android.text.style.ForegroundColorSpan

class AtForegroundSpan(color: Int, ) : ForegroundColorSpan(color) {

    var userId: String? = null
    var start: Int = 0
    var end = 0
    var userName: String? = null

    val length: Int
        get() = end - start
}
