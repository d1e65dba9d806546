/*
 * Receives app foreground changes; isBackground true means the app went to background.
 */
package com.tn.incentives

interface AppForegroundListener {
    fun onForegroundChanged(isBackground: Boolean)
}
