/*
 * Holds two nullable ad interval values from Gson, one for foreground and one for background.
 */
package com.talriza.chat.ui.activity.home.bean

import com.google.gson.annotations.SerializedName

data class AdIntervalConfig(@SerializedName("adForegroundInterval") val adForegroundInterval: Long?,
                            @SerializedName("adBackgroundInterval") val adBackgroundInterval: Long?)
