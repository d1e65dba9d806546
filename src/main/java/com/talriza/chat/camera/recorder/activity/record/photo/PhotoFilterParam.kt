/*
 * Serializable photo size and filter settings. PhotoEditSurfaceManager reads it from its
 * arguments, applies filterPath and shows filterName.
 */
package com.talriza.chat.camera.recorder.activity.record.photo

import java.io.Serializable

class PhotoFilterParam : Serializable {
    var photoWidth : Int = 0
    var photoHeight : Int = 0
    var filterPath: String? = null
    var filterId : String? = null
    var filterName : String? = null
}
