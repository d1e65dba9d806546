/*
 * One template slot: the duration shown while it is empty, the media that fills it (or null), and
 * whether it is treated as video.
 */
package com.talriza.chat.camera.mvcut.album

import com.talriza.chat.camera.mvcut.model.MvCutSource
import com.talriza.chat.camera.recorder.common.media.MediaInfo

class MvVideoItemData(val duration: Float,
                      var mediaInfo: MediaInfo? = null,
                      var isVideo: Boolean = true,
                      var assetItem: MvCutSource.AssetItem? = null
) : MvItemData()
