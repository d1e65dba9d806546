/*
 * App section of an ad request: bundle, version, keywords and name, all nullable strings.
 */
package com.tn.libad.impl.pdb.bean.req

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class AppBean : Serializable {
    var bundle: String? = null
    var ver: String? = null
    var keywords: String? = null
    var name: String? = null
}
