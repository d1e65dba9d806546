/*
 * Tags the kind of extraData an options value carries, and MV_CUT is its only value.
 */
package com.talriza.chat.camera.mvcut.album

enum class ExtraType {
    MV_CUT
}
