/*
 * Chooses how to ask a user for an app rating from a host activity. When ScoreManager reports
 * enabled, it shows the Google guide; otherwise it shows the score dialog for the given type. In
 * both cases it then logs statistics event 100177.
 */
package com.talriza.chat.base.score.internal

import androidx.fragment.app.FragmentActivity
import app.rating.ScoreGoogleGuide
import app.score.ScoreGuideDialog
import com.talriza.chat.data.StatisticsManager

class ScoreContext(private val context: FragmentActivity) {

    /**
     * Lazy, so the guide is built only the first time the Google path runs.
     */
    private val scoreGoogle by lazy { ScoreGoogleGuide(context) }

    /**
     * 上报评分相关的埋点
     * 100177
     */
    private fun reportStatistics(type: Int) {
        // Types 1, 2 and 3 map to item ids "0", "1" and "2"; any other type returns early and
        // sends no event.
        val item_id = when (type) {
            1 -> {
                "0"
            }
            2 -> {
                "1"
            }
            3 -> {
                "2"
            }
            else -> {
                return
            }
        }
        val event = StatisticsManager.getInstance().createEventForType(100177)
            .let {
                it.item_id = item_id
                it
            }
        StatisticsManager.getInstance().sendOrQueue(event, false)

    }

    fun handleScore(type: Int) {
        if (ScoreManager.getInstance().isEnabled()) {
            submitGoogleScore()
        } else {
            showScoreDialog(type)
        }
        reportStatistics(type)
    }

    private fun submitGoogleScore() {
        scoreGoogle.showGoogleGuide()
    }

    private fun showScoreDialog(type: Int) {
        ScoreGuideDialog.newInstance(context.supportFragmentManager, type)
    }

    companion object

}
