/*
 * Holds a width and height pair, used by CameraPara and VideoPara for their size fields.
 */
package com.talriza.chat.camera.recorder.config.shoot

import com.google.gson.annotations.SerializedName

data class SizeBean(@SerializedName("height")
                    val height: Int?,
                    @SerializedName("width")
                    val width: Int?)
