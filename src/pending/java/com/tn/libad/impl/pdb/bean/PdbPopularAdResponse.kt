/*
 * Response envelope with a code, a message and a payload holding the popular content, ad unit id,
 * bid id and expiry time.
 */
package com.tn.libad.impl.pdb.bean

import androidx.annotation.Keep
import com.google.gson.m_2
import java.io.Serializable

@Keep
class PdbPopularAdResponse : Serializable {

    var code: Int = 0
    var msg: String? = null
    var data: PdbPopularAdResponseData? = null

    /**
     * These fields are read-only vals with defaults, so a reflective parser such as Gson has to
     * set them.
     */
    @Keep
    class PdbPopularAdResponseData: Serializable {
        val popular: m_2? = null
        val adUnitId: String? = null
        val bidId: String? = null
        val expireTime: Int = 0
    }

}
