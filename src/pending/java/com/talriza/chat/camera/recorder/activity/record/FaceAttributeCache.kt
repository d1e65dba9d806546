package com.talriza.chat.camera.recorder.activity.record

import android.text.TextUtils
import com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl.FaceAttributeImpl

/**
 * Lazily caches four attribute strings from FaceAttributeImpl; an empty string means not yet
 * loaded.
 */
class FaceAttributeCache {
    private var firstCache : String = ""
    private var secondCache : String = ""
    private var thirdCache : String = ""
    private var fourthCache : String = ""

    fun firstFaceAttribute() : String {
        if (TextUtils.isEmpty(firstCache)) {
            // A null result is stored as "", so the lookup repeats on each call until it returns
            // non-empty text.
            firstCache = FaceAttributeImpl.firstFaceAttribute() ?: ""
        }
        return firstCache
    }

    fun secondFaceAttribute() : String {
        if (TextUtils.isEmpty(secondCache)) {
            secondCache = FaceAttributeImpl.secondFaceAttribute() ?: ""
        }
        return secondCache
    }

    fun thirdFaceAttribute() : String {
        if (TextUtils.isEmpty(thirdCache)) {
            thirdCache = FaceAttributeImpl.thirdFaceAttribute() ?: ""
        }
        return thirdCache
    }

    fun fourthFaceAttribute() : String {
        if (TextUtils.isEmpty(fourthCache)) {
            fourthCache = FaceAttributeImpl.fourthFaceAttribute() ?: ""
        }
        return fourthCache
    }
}
