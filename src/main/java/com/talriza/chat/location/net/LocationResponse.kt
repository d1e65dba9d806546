package com.talriza.chat.location.net

import androidx.annotation.Keep
import com.talriza.chat.net.response.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * Gson model holding the BaseResponse fields plus a nullable string under the JSON key "data".
 */
@Keep
class LocationResponse : BaseResponse() {

    @SerializedName("data")
    var data : String? =null

    companion object
}
