package com.talriza.chat.coins

import com.talriza.chat.coins.CoinsPlayTest.Companion.coins
import com.talriza.chat.coins.CoinsPlayTest.Companion.watchTheFeed
import com.talriza.chat.coins.CoinsPlayTest.Companion.watched
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn

/** Play time in the surprise groups (B and F: FullSurprisePlayTask); a class of its own, as CoinsPlayTest. */
@RunWith(RobolectricTestRunner::class)
class CoinsSurprisePlayTest {

    @Before
    fun server() {
        StandIn.start()
    }

    @Test
    fun aUserInTheSurpriseGroupReportsItsPlayTimeAsSurprisePlayAndIsPaid() {
        watchTheFeed("B")
        assertEquals(listOf(2), watched().map { it.asJsonObject["type"].asInt }.distinct())
        assertEquals(10, coins())
    }
}
