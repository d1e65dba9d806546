/*
 * Holds one set of beauty-filter settings read from the shoot configuration JSON. Each field is
 * tied to its key through @SerializedName, so renaming a property does not change the key it
 * reads. ShootConfigSdkBean carries three of these sets, under its beautyPara, beautyParaMale and
 * beautyParaNeutral keys.
 */
package com.talriza.chat.camera.recorder.config.shoot

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and has no default, so a key missing from the JSON leaves null rather
 * than false or zero, and the reader must pick a fallback. Most features pair an ...On flag with
 * an ...Level value. blurLevel, skinLevel, blurRadius, distanceFactor, whiteLevel and sharpen have
 * no flag of their own, and stickerOn has no level. Keys are matched by name, so their order does
 * not matter: smilesFoldsLevel comes before smilesFoldsOn.
 */
data class BeautyPara(@SerializedName("beautyOn")
                      val beautyOn: Boolean?,
                      @SerializedName("blurLevel")
                      val blurLevel: Int?,
                      @SerializedName("skinLevel")
                      val skinLevel: Int?,
                      @SerializedName("blurRadius")
                      val blurRadius: Int?,
                      @SerializedName("distanceFactor")
                      val distanceFactor: Int?,
                      @SerializedName("whiteLevel")
                      val whiteLevel: Int?,
                      @SerializedName("sharpen")
                      val sharpen: Int?,
                      @SerializedName("stickerOn")
                      val stickerOn: Boolean?,
                      @SerializedName("facialOn")
                      val facialOn: Boolean?,
                      @SerializedName("facialLevel")
                      val facialLevel: Int?,
                      @SerializedName("faceLeanOn")
                      val faceLeanOn: Boolean?,
                      @SerializedName("faceLeanLevel")
                      val faceLeanLevel: Int?,
                      @SerializedName("smilesFoldsLevel")
                      val smilesFoldsLevel: Int?,
                      @SerializedName("smilesFoldsOn")
                      val smilesFoldsOn: Boolean?,
                      @SerializedName("makeupLevel")
                      val makeupLevel: Int?,
                      @SerializedName("makeupOn")
                      val makeupOn: Boolean?,
                      @SerializedName("naturalLightOn")
                      val naturalLightOn: Boolean?,
                      @SerializedName("naturalLightLevel")
                      val naturalLightLevel: Int?,
                      @SerializedName("noseLeanOn")
                      val noseLeanOn: Boolean?,
                      @SerializedName("noseLeanLevel")
                      val noseLeanLevel: Int?,
                      @SerializedName("pouchLevel")
                      val pouchLevel: Int?,
                      @SerializedName("pouchOn")
                      val pouchOn: Boolean?,
                      @SerializedName("whitenTeethOn")
                      val whitenTeethOn: Boolean?,
                      @SerializedName("whitenTeethLevel")
                      val whitenTeethLevel: Int?)
