/*
 * Gathers the parsed shoot settings produced by ShootConfigBean.parsedData: three beauty profiles,
 * camera sizes and video encoding values.
 */
package com.talriza.chat.camera.recorder.config.shoot

import com.google.gson.annotations.SerializedName

/**
 * Each section is nullable, so a data JSON that leaves one out still parses, and callers must
 * check that section for null.
 */
data class ShootConfigSdkBean(@SerializedName("beautyPara")
                              val beautyPara: BeautyPara?,
                              @SerializedName("beautyParaMale")
                              val beautyParaMale: BeautyPara?,
                              @SerializedName("beautyParaNeutral")
                              val beautyParaNeutral: BeautyPara?,
                              @SerializedName("cameraPara")
                              val cameraPara: CameraPara?,
                              @SerializedName("videoPara")
                              val videoPara: VideoPara?)
