/*
 * Gson fills hasNext from the JSON field has_next; @Keep stops code shrinking from renaming it.
 */
package com.talriza.chat.discover.nearby.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NearbyData(
    @SerializedName("has_next")
    val hasNext: Boolean
)
