/*
 * Receives the guide dialog's two button clicks, each tagged with the guide type.
 */
package com.talriza.chat.location

interface LocationGuideCallback {
    fun onPrimaryClick(type: Int)
    fun onSecondaryClick(type: Int)
}
