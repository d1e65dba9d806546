/*
 * Carries the page, coordinates, place names and video id for one nearby-list request;
 * NearbyViewModel fills absent values with 0.0 or empty strings.
 */
package com.talriza.chat.discover.nearby.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class NearbyRequest constructor(
    var page: Int,
    var lng: Double,
    var lat: Double,
    var city: String,
    var country: String,
    var video_id_play: String
) : Serializable {

    /**
     * The logged text leaves out video_id_play.
     */
    override fun toString(): String {
        return "NearbyRequest(page=$page, lng=$lng, lat=$lat, city='$city', country='$country')"
    }
}
