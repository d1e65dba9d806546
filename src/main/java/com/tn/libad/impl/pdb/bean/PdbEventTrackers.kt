/*
 * Pairs a tracking URL with integer event and method codes.
 */
package com.tn.libad.impl.pdb.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class PdbEventTrackers : Serializable {
    var event: Int = 0
    var url: String? = null
    var method: Int = 0
}
