/*
 * A Gson-mapped wrapper for the banner_list array; bannerList stays null when that field is
 * absent.
 */
package com.tn.incentives.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class IncentivesBannerList(
    @SerializedName("banner_list")
    var bannerList: List<IncentivesBanner>? = null,
) : Serializable
