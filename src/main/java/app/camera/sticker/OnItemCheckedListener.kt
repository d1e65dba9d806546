/*
 * Reports a sticker row's checkbox change together with that row's item.
 */
package app.camera.sticker

import com.talriza.chat.camera.edit.bean.RearSticker

interface OnItemCheckedListener {
    fun onItemCheckedChanged(isChecked: Boolean, item: RearSticker?)
}
