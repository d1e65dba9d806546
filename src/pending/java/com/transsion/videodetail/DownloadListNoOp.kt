/*
 * A download-list callback that ignores every value it receives, including null.
 */
package com.transsion.videodetail

import com.galviza.downloader.bean.DownloadListBean

internal object DownloadListNoOp : (DownloadListBean?) -> Unit {
    override fun invoke(p1: DownloadListBean?) {
        // no-op
    }
}
