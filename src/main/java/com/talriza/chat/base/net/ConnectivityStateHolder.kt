/*
 * Exposes a flag that starts false and that only this object can change.
 */
package com.talriza.chat.base.net

object ConnectivityStateHolder {
    var state = false
        private set
}
