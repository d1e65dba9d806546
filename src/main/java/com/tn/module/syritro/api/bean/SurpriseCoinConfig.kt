/*
 * Surprise-coin schedule made of a shared circle duration, a round count and one EachRoundConfig
 * per round.
 */
package com.tn.module.syritro.api.bean

import androidx.annotation.Keep

@Keep
class SurpriseCoinConfig {

    /**
     * each_round_config : [{"current_round":1,"per_circle_award_coin":5,"per_circle_duration":30000,"surprise_coin":160,"surprise_coin_circle":2,"total_circle_num":3},{"current_round":2,"per_circle_award_coin":5,"per_circle_duration":30000,"surprise_coin":150,"surprise_coin_circle":3,"total_circle_num":3},{"current_round":3,"per_circle_award_coin":5,"per_circle_duration":30000,"surprise_coin":100,"surprise_coin_circle":3,"total_circle_num":3}]
     * per_circle_duration : 30000
     * total_round : 3
     */

    var per_circle_duration: Long = 0
    /**
     * Read separately from each_round_config, and nothing here ties it to the list size; both are
     * 3 in the default config.
     */
    var total_round = 0
    /**
     * Null when the key is missing.
     */
    var each_round_config: List<EachRoundConfig>? = null
}
