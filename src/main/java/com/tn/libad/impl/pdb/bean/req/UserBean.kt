/*
 * User section of an ad request; yob stays zero when unset.
 */
package com.tn.libad.impl.pdb.bean.req

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class UserBean : Serializable {
    var id: String? = null
    var yob: Int = 0
    var gender: String? = null
    var keywords: String? = null
}
