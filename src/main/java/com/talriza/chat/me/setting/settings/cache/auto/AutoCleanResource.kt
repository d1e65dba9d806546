package com.talriza.chat.me.setting.settings.cache.auto

import com.talriza.chat.expose.camera.bean.Sticker
import kr.AggregatePageInfo

/**
 * Auto clean of downloaded resources (stickers, music, MV), VsAutoCleanManager.getResource().
 * Every call only posts work to the cleaner's own thread.
 */
interface AutoCleanResource {
    fun onOldStickerAdded(sticker: Sticker?)

    /** Cleans stickers whose download stopped long ago. */
    fun onDownloadStopClean()

    fun onStickerPageCached(indicator: Int, dataList: List<Sticker>?)

    fun onOldStickersClean()

    fun onAppStart(hasDraft: Boolean)

    /** A paged music page is left (true) or entered (false). */
    fun onPageExit(exit: Boolean)

    /** A music aggregate page's collect state changed. */
    fun onMusicAggChanged(aggInfo: AggregatePageInfo)

    fun onMvPathChanged(changed: Boolean, newPath: String?)

    fun onNewStickerChanged(newSticker: Sticker?)

    fun onStickerPreviewAdded(op: Int, sticker: Sticker?, previewList: List<Sticker>?)

    fun onMusicSelected(musicFileName: String?)
}
