/*
 * Describes one round of the surprise-coin schedule, and every field is 0 when its key is missing.
 * In the default config, round 1 awards 160 surprise coins at circle 2 of 3.
 */
package com.tn.module.syritro.api.bean

import androidx.annotation.Keep

@Keep
class EachRoundConfig {

    /**
     * current_round : 1
     * per_circle_award_coin : 5
     * per_circle_duration : 30000
     * surprise_coin : 160
     * surprise_coin_circle : 2
     * total_circle_num : 3
     */

    var current_round = 0
    var per_circle_award_coin = 0
    var per_circle_duration = 0
    var surprise_coin = 0
    var surprise_coin_circle = 0
    var total_circle_num = 0
}
