/*
 * Album loading states, each paired with a fixed integer number.
 */
package com.talriza.chat.camera.mvcut.album

enum class State(val number: Int) {
    NO_PERMISSION(-2),
    NO_CONTENT(1),
    LOADING(0)
}
