/*
 * Holds a target URL and the list of click tracking URLs.
 */
package com.tn.libad.impl.pdb.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class PdbLink : Serializable {
    var url: String? = null
    var clicktrackers: List<String>? = null
}
