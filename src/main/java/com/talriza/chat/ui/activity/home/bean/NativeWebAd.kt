/*
 * An ad from JSON with a type and a link, plus local ad fields set after parsing.
 */
package com.talriza.chat.ui.activity.home.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NativeWebAd(
        @SerializedName("type") val type: Int,
        @SerializedName("link") val link: String?) : Serializable {
    /**
     * Body properties are left out of the data class equals, hashCode and copy.
     */
    var adType: String? = null
    var adId: String? = null
    var unitId: String? = null
    var hasShow: Boolean = false
}
