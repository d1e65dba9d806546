package com.talriza.chat.camera.recorder.config.shoot

import com.google.gson.annotations.SerializedName as JsonField2

data class BeautyPara(@JsonField2("beautyOn")
                      val beautyOn: Boolean?,
                      @JsonField2("blurLevel")
                      val blurLevel: Int?,
                      @JsonField2("skinLevel")
                      val skinLevel: Int?,
                      @JsonField2("blurRadius")
                      val blurRadius: Int?,
                      @JsonField2("distanceFactor")
                      val distanceFactor: Int?,
                      @JsonField2("whiteLevel")
                      val whiteLevel: Int?,
                      @JsonField2("sharpen")
                      val sharpen: Int?,
                      @JsonField2("stickerOn")
                      val stickerOn: Boolean?,
                      @JsonField2("facialOn")
                      val facialOn: Boolean?,
                      @JsonField2("facialLevel")
                      val facialLevel: Int?,
                      @JsonField2("faceLeanOn")
                      val faceLeanOn: Boolean?,
                      @JsonField2("faceLeanLevel")
                      val faceLeanLevel: Int?,
                      @JsonField2("smilesFoldsLevel")
                      val smilesFoldsLevel: Int?,
                      @JsonField2("smilesFoldsOn")
                      val smilesFoldsOn: Boolean?,
                      @JsonField2("makeupLevel")
                      val makeupLevel: Int?,
                      @JsonField2("makeupOn")
                      val makeupOn: Boolean?,
                      @JsonField2("naturalLightOn")
                      val naturalLightOn: Boolean?,
                      @JsonField2("naturalLightLevel")
                      val naturalLightLevel: Int?,
                      @JsonField2("noseLeanOn")
                      val noseLeanOn: Boolean?,
                      @JsonField2("noseLeanLevel")
                      val noseLeanLevel: Int?,
                      @JsonField2("pouchLevel")
                      val pouchLevel: Int?,
                      @JsonField2("pouchOn")
                      val pouchOn: Boolean?,
                      @JsonField2("whitenTeethOn")
                      val whitenTeethOn: Boolean?,
                      @JsonField2("whitenTeethLevel")
                      val whitenTeethLevel: Int?)
