package com.talriza.chat.location.net

import androidx.annotation.Keep
import com.talriza.chat.net.response.BaseResponse
import com.google.gson.annotations.SerializedName as JsonField2

@Keep
class LocationResponse : BaseResponse() {

    @JsonField2("data")
    var data : String? =null

    companion object
}
