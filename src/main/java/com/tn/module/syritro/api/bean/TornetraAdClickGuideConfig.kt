/*
 * Display limits for the tornetra ad click guide, per day and in total; the default config gives 3
 * and 15.
 */
package com.tn.module.syritro.api.bean

import androidx.annotation.Keep

@Keep
class TornetraAdClickGuideConfig {

    /**
     * daily_display_num : 3
     * total_display_num : 15
     */

    var daily_display_num = 0
    var total_display_num = 0
}
