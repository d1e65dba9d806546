/*
 * Callback that delivers a single integer position.
 */
package com.talriza.chat.camera.widget

interface PositionListener {
    fun onPosition(position: Int)
}
