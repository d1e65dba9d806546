/*
 * Callbacks MvVideoAdapter uses to report the targeted slot, taps on filled slots and deletes.
 */
package com.talriza.chat.camera.mvcut.album

interface MvItemClickListener {
    fun onAddClick(position: Int, item: MvItemData)
    fun onItemClick(position: Int, item: MvVideoItemData)
    fun onDeleteClick(position: Int, item: MvVideoItemData)
}
