/*
 * Album grid entry for a video, unselected unless stated otherwise. The grid shows its duration.
 */
package com.talriza.chat.camera.mvcut.album

import com.talriza.chat.camera.recorder.common.media.MediaInfo

class VideoAlbumItem(mediaInfo: MediaInfo, selected: Boolean = false) : AlbumItem(mediaInfo, selected)
