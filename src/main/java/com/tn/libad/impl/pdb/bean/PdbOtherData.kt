/*
 * Extra asset data made of an integer type, a length and a string value.
 */
package com.tn.libad.impl.pdb.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class PdbOtherData : Serializable {
    var type:Int = 0
    var len:Int = 0
    var value:String? = null
}
