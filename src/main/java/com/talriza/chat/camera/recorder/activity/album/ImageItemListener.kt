/*
 * Callbacks a picker cell uses to report taps and to ask whether an unselected image may be
 * picked.
 */
package com.talriza.chat.camera.recorder.activity.album

import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo

interface ImageItemListener {
    fun onItemClick (index: Int, item: ImageSelectInfo)
    fun onItemEditClick(index: Int, item: ImageSelectInfo)
    fun isSelectable(position: Int, item: ImageSelectInfo): Boolean
}
