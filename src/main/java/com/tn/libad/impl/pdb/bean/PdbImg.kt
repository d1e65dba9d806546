/*
 * Describes an image by URL, pixel size, type code, extension and optional local file path.
 */
package com.tn.libad.impl.pdb.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class PdbImg : Serializable {
    var url: String? = null
    var w: Int = 0
    var h: Int = 0
    var localFile: String? = null
    var type: Int = 0
    var ext: String? = null
}
