/*
 * Serializable bean for the coin module's configuration, with one nested bean per JSON section.
 * The snake_case field names match the JSON keys, and @Keep stops code shrinking from renaming
 * them. defaultConfig holds a complete JSON document of the same shape, which can serve as a
 * baseline when no other config is present.
 */
package com.tn.module.syritro.api.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class CoinConfig : Serializable {

    /**
     * general_coin_config : {"per_circle_award_coin":5,"per_circle_duration":30000}
     * tornetra_ad_click_guide_config : {"daily_display_num":3,"total_display_num":15}
     * max_watch_ad_video_duration : 10000
     * money_task_click_guide_config : {"daily_display_num":1,"total_display_num":5}
     * money_withdraw_guide_config : {"daily_display_num":1,"total_display_num":5}
     * popular_money_icon_login_guide_config : {"daily_display_num":1,"total_display_num":10}
     * popular_money_icon_surprise_coin_guide_config : {"daily_display_num":1,"total_display_num":5}
     * popular_money_icon_withdraw_guide_config : {"daily_display_num":1,"total_display_num":5}
     * surprise_coin_config : {"each_round_config":[{"current_round":1,"per_circle_award_coin":5,"per_circle_duration":30000,"surprise_coin":160,"surprise_coin_circle":2,"total_circle_num":3},{"current_round":2,"per_circle_award_coin":5,"per_circle_duration":30000,"surprise_coin":150,"surprise_coin_circle":3,"total_circle_num":3},{"current_round":3,"per_circle_award_coin":5,"per_circle_duration":30000,"surprise_coin":100,"surprise_coin_circle":3,"total_circle_num":3}],"per_circle_duration":30000,"total_round":3}
     * watch_video_switch : false
     * watch_video_task_id : 448673502858320668
     */

    var general_coin_config: GeneralCoinConfig? = null
    /**
     * The default config allows this guide 3 times a day and 15 times in total, the highest limits
     * of all the guides.
     */
    var tornetra_ad_click_guide_config: TornetraAdClickGuideConfig? = null
    /**
     * Declared as Long and 0 when the key is missing. The default config gives 10000, in the same
     * unit as the 30000 circle durations.
     */
    var max_watch_ad_video_duration: Long = 0
    var money_task_click_guide_config: MoneyTaskClickGuideConfig? = null
    var money_withdraw_guide_config: MoneyWithdrawGuideConfig? = null
    var popular_money_icon_login_guide_config: PopularMoneyIconLoginGuideConfig? = null
    var popular_money_icon_surprise_coin_guide_config: PopularMoneyIconSurpriseCoinGuideConfig? = null
    var popular_money_icon_withdraw_guide_config: PopularMoneyIconWithdrawGuideConfig? = null
    /**
     * Null when the JSON omits the section, so readers must handle a missing surprise schedule.
     */
    var surprise_coin_config: SurpriseCoinConfig? = null
    /**
     * The initializer is true, but defaultConfig sets false. An instance built directly therefore
     * starts enabled, while one filled from defaultConfig has the switch off.
     */
    var watch_video_switch = true
    /**
     * Kept as a String, and quoted in defaultConfig, so the 18-digit id is compared as text rather
     * than as a number.
     */
    var watch_video_task_id: String? = null


    companion object {
        /**
         * The raw string starts with a space before the opening brace. Its general_coin_config
         * also carries per_circle_award_coin, which GeneralCoinConfig has no field for. The
         * surprise section lists three rounds, matching total_round 3.
         */
        const val defaultConfig = """ {
		"general_coin_config": {
			"per_circle_award_coin": 5,
			"per_circle_duration": 30000
		},
		"tornetra_ad_click_guide_config": {
			"daily_display_num": 3,
			"total_display_num": 15
		},
		"max_watch_ad_video_duration": 10000,
		"money_task_click_guide_config": {
			"daily_display_num": 1,
			"total_display_num": 5
		},
		"money_withdraw_guide_config": {
			"daily_display_num": 1,
			"total_display_num": 5
		},
		"popular_money_icon_login_guide_config": {
			"daily_display_num": 1,
			"total_display_num": 10
		},
		"popular_money_icon_surprise_coin_guide_config": {
			"daily_display_num": 1,
			"total_display_num": 5
		},
		"popular_money_icon_withdraw_guide_config": {
			"daily_display_num": 1,
			"total_display_num": 5
		},
		"surprise_coin_config": {
			"each_round_config": [{
				"current_round": 1,
				"per_circle_award_coin": 5,
				"per_circle_duration": 30000,
				"surprise_coin": 160,
				"surprise_coin_circle": 2,
				"total_circle_num": 3
			}, {
				"current_round": 2,
				"per_circle_award_coin": 5,
				"per_circle_duration": 30000,
				"surprise_coin": 150,
				"surprise_coin_circle": 3,
				"total_circle_num": 3
			}, {
				"current_round": 3,
				"per_circle_award_coin": 5,
				"per_circle_duration": 30000,
				"surprise_coin": 100,
				"surprise_coin_circle": 3,
				"total_circle_num": 3
			}],
			"per_circle_duration": 30000,
			"total_round": 3
		},
		"watch_video_switch": false,
		"watch_video_task_id": "448673502858320668"
	}"""
    }
}
