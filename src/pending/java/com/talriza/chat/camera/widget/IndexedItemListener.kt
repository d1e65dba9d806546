package com.talriza.chat.camera.widget

import model.EffectItem

/**
 * Called with a position and the EffectItem chosen there.
 */
interface IndexedItemListener {
    fun onItemSelected(position: Int, entity: EffectItem)
}
