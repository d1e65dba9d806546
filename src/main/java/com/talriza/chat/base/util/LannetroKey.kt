/*
 * Loads the native library on first use of this object and exposes its native getter.
 */
package com.talriza.chat.base.util

import java.io.Serializable

object LannetroKey: Serializable {

    init {
        System.loadLibrary("lannetro_v")
    }

    external fun getRandomValue(): String

}
