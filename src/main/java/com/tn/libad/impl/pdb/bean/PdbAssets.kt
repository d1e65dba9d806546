/*
 * One ad asset; any of its image, video or data parts may be null.
 */
package com.tn.libad.impl.pdb.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class PdbAssets : Serializable {
    var img: PdbImg? = null
    var video: PdbVideo? = null

    var id: String? = null
    var title: String? = null
    var data: PdbOtherData? = null

}
