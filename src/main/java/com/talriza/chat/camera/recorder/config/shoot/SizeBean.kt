package com.talriza.chat.camera.recorder.config.shoot

import com.google.gson.annotations.SerializedName as JsonField2

/**
 * Height comes before width in the constructor, so positional calls must pass them in that order.
 */
data class SizeBean(@JsonField2("height")
                    val height: Int?,
                    @JsonField2("width")
                    val width: Int?)
