/*
 * Lazily fetches four face attribute strings from FaceAttributeImpl: age, attractiveness, boy
 * probability and race color. Each one is kept once it is non-empty, and from then on it is
 * returned without calling FaceAttributeImpl again.
 */
package com.talriza.chat.camera.recorder.activity.record

import android.text.TextUtils
import com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl.FaceAttributeImpl

class FaceAttributeCache {
    private var firstCache : String = ""
    private var secondCache : String = ""
    private var thirdCache : String = ""
    private var fourthCache : String = ""

    fun firstFaceAttribute() : String {
        // An empty result is not cached. A null or empty getAge() leaves firstCache empty, so the
        // next call queries again; the other three getters behave the same way.
        if (TextUtils.isEmpty(firstCache)) {
            firstCache = FaceAttributeImpl.getAge() ?: ""
        }
        return firstCache
    }

    fun secondFaceAttribute() : String {
        if (TextUtils.isEmpty(secondCache)) {
            secondCache = FaceAttributeImpl.getAttractive() ?: ""
        }
        return secondCache
    }

    fun thirdFaceAttribute() : String {
        if (TextUtils.isEmpty(thirdCache)) {
            thirdCache = FaceAttributeImpl.getBoyProb() ?: ""
        }
        return thirdCache
    }

    fun fourthFaceAttribute() : String {
        if (TextUtils.isEmpty(fourthCache)) {
            fourthCache = FaceAttributeImpl.getRaceColor() ?: ""
        }
        return fourthCache
    }
}
