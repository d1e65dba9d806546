/*
 * Holds the lifecycle states defined for a gold countdown timer.
 */
package com.tn.module.syritro.utils

class GoldCountDownTimer {

    internal enum class CountTimerState {
        INIT,
        START,
        PAUSE,
        CANCEL,
        FINISH,
    }
}
