/*
 * Supplies the fallback 544×960 target size, exposed as Java static getters.
 */
package com.talriza.chat.camera.mvcut

object MvCutDefaults {
    private const val DEFAULT_WIDTH = 544
    private const val DEFAULT_HEIGHT = 960
    @JvmStatic
    fun getDefaultWidth(): Int {
        return DEFAULT_WIDTH
    }

    @JvmStatic
    fun getDefaultHeight(): Int {
        return DEFAULT_HEIGHT
    }
}
