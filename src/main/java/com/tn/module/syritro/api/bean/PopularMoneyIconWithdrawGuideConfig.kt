/*
 * Display limits for the popular money icon withdraw guide, per day and in total; the default
 * config gives 1 and 5.
 */
package com.tn.module.syritro.api.bean

import androidx.annotation.Keep

@Keep
class PopularMoneyIconWithdrawGuideConfig {

    /**
     * daily_display_num : 1
     * total_display_num : 5
     */

    var daily_display_num = 0
    var total_display_num = 0
}
