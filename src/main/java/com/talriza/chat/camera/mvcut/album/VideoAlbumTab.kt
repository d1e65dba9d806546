/*
 * Single AlbumTab instance built from the video tab string resource.
 */
package com.talriza.chat.camera.mvcut.album

import com.talriza.chat.R

object VideoAlbumTab : AlbumTab(
    R.string.featured_draft_tab_video
)
