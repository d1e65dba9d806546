/*
 * Album grid entry for a photo, unselected unless stated otherwise.
 */
package com.talriza.chat.camera.mvcut.album

import com.talriza.chat.camera.recorder.common.media.MediaInfo

class PhotoAlbumItem(mediaInfo: MediaInfo, selected: Boolean = false) : AlbumItem(mediaInfo, selected)
