/*
 * Callback that receives the loaded stickers or is asked to dismiss.
 */
package camera.sticker

import com.talriza.chat.camera.edit.bean.RearSticker

interface StickerCallback {
    fun onStickersLoaded(stickers: List<RearSticker>)
    fun dismiss()
}
