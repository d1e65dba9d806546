/*
 * Callback that reports which effect item was selected, with its position.
 */
package com.talriza.chat.camera.widget

import effect.EffectItem

interface IndexedItemListener {
    fun onItemSelected(position: Int, entity: EffectItem)
}
