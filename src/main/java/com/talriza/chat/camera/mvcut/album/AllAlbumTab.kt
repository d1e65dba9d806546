/*
 * A single shared tab instance labelled by the common_text_all string.
 */
package com.talriza.chat.camera.mvcut.album

import com.talriza.chat.R

object AllAlbumTab : AlbumTab(R.string.common_text_all)
