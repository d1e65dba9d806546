/*
 * Holds a report result in mutable fields that stay zero or false until set: next round and
 * circle, total circles, awarded coins, a surprise flag, next play style and next circle duration.
 */
package com.tn.module.syritro.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class ReportResponse : Serializable {
    var next_round = 0
    var next_circle = 0
    var total_circle = 0
    var award_coin = 0
    var is_surprise = false
    var next_play_style = 0
    var next_circle_duration = 0L

    override fun toString(): String {
        return "ReportResponse(next_round=$next_round, next_circle=$next_circle, total_circle=$total_circle, award_coin=$award_coin, is_surprise=$is_surprise, next_play_style=$next_play_style, next_circle_duration=$next_circle_duration)"
    }


}
