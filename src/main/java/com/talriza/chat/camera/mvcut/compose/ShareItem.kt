/*
 * One share option: its type, the title shown, and a drawable resource id.
 */
package com.talriza.chat.camera.mvcut.compose

class ShareItem(
    val shareType: MVCutShareType,
    val title: String,
    val drawable: Int,
)
