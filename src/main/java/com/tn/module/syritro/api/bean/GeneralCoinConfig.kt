/*
 * Holds only the circle duration, and it stays 0 when the key is missing.
 */
package com.tn.module.syritro.api.bean

import androidx.annotation.Keep

@Keep
class GeneralCoinConfig {
    /**
     * per_circle_duration : 30000
     */
    var per_circle_duration = 0
}
