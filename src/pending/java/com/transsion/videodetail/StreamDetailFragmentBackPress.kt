/*
 * Suspends for 1500 ms, then goes back only if the fragment still has an activity.
 */
package com.transsion.videodetail

import kotlinx.coroutines.delay

suspend fun StreamDetailFragment.backPressAfterDelay() {
    delay(1500)
    activity?.onBackPressed()
}
