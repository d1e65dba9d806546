/*
 * Style span recording a mentioned user's id plus start and end offsets.
 */
package com.talriza.chat.camera.recorder.activity.mention.widget

import android.text.style.StyleSpan

class AtStyleSpan(styleParam: Int) : StyleSpan(styleParam) {

    var userId: String? = null
    var start: Int = 0
    var end = 0
}
