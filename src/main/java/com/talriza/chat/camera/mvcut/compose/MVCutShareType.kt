/*
 * The share choices a ShareItem can be tagged with, one value per option.
 */
package com.talriza.chat.camera.mvcut.compose

enum class MVCutShareType {
    POST,
    DOWNLOAD,
    WHATSAPP,
    INSTAGRAM,
    STORIES,
    MORE,
}
