/*
 * Holds a video asset's local file path and its vasttag string.
 */
package com.tn.libad.impl.pdb.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class PdbVideo : Serializable {
    var localFile: String? = null
    var vasttag: String? = null
}
