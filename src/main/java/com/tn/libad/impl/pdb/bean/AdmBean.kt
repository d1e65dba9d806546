/*
 * Holds one bid's id, expiry time and ad content, as read by Gson.
 */
package com.tn.libad.impl.pdb.bean

import androidx.annotation.Keep
import com.tn.libad.impl.pdb.room.PdbAdInfo
import com.google.gson.annotations.SerializedName

@Keep
class AdmBean {
    var bidId: String? = null
    var expireTime: Int = 0
    /**
     * Gson maps the JSON key "native" onto this field.
     */
    @SerializedName("native")
    var nativeX: PdbAdInfo? = null

}
