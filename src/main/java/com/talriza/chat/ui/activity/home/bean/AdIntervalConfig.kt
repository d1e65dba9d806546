package com.talriza.chat.ui.activity.home.bean

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Both are nullable, so a missing key gives null, not zero.
 */
data class AdIntervalConfig(@JsonField("adForegroundInterval") val adForegroundInterval: Long?,
                            @JsonField("adBackgroundInterval") val adBackgroundInterval: Long?)
