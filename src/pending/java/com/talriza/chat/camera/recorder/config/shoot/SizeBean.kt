package com.talriza.chat.camera.recorder.config.shoot

import de.JsonField2

/**
 * Height comes before width in the constructor, so positional calls must pass them in that order.
 */
data class SizeBean(@JsonField2("height")
                    val height: Int?,
                    @JsonField2("width")
                    val width: Int?)
