package com.talriza.chat.camera.recorder.config.shoot

import com.google.gson.annotations.SerializedName as JsonField2

/**
 * Holds three separate BeautyPara sets under their own keys; each may be null independently of the
 * others.
 */
data class ShootConfigSdkBean(@JsonField2("beautyPara")
                              val beautyPara: BeautyPara?,
                              @JsonField2("beautyParaMale")
                              val beautyParaMale: BeautyPara?,
                              @JsonField2("beautyParaNeutral")
                              val beautyParaNeutral: BeautyPara?,
                              @JsonField2("cameraPara")
                              val cameraPara: CameraPara?,
                              @JsonField2("videoPara")
                              val videoPara: VideoPara?)
