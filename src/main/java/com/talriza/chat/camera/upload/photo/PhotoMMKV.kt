/*
 * Provides one lazily opened MMKV store with the ID "kv_photo".
 */
package com.talriza.chat.camera.upload.photo

import com.tencent.mmkv.MMKV

/**
 * @des      图集相关mmkv数据管理
 */
object PhotoMMKV {
    val mmkv by lazy {
        MMKV.mmkvWithID("kv_photo")
    }


}
