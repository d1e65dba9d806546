/*
 * A single shared tab instance labelled by the mv_cut_choose_photos string.
 */
package com.talriza.chat.camera.mvcut.album

import com.talriza.chat.R

object ImageAlbumTab : AlbumTab(R.string.mv_cut_choose_photos)
