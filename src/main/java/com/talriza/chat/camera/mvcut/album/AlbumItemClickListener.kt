/*
 * Callbacks AlbumGridAdapter uses to allow or refuse a selection, report taps and choose the
 * refusal message.
 */
package com.talriza.chat.camera.mvcut.album

interface AlbumItemClickListener {
    fun isLimitReached(): Boolean
    fun canSelect(position: Int, item: AlbumItem): Boolean
    fun onItemSelected(position: Int, item: AlbumItem)
    fun onEditClick(position: Int, item: AlbumItem)
}
