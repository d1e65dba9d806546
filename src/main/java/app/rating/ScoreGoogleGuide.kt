/*
 * Shows the Play in-app review dialog over the Activity given to the constructor. The dialog comes
 * from a ReviewManager created from that same Activity. showGoogleGuide asks for review info, and
 * the completion callback passes the task and this guide to a companion helper. On success, the
 * helper casts the result and calls back into launchReviewFlow, which shows the dialog and logs
 * completion. On failure, nothing is shown. All logging is gated by a private constant that is
 * false, so none of it runs.
 */
package app.rating

import android.app.Activity
import android.util.Log
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task

class ScoreGoogleGuide(context: Activity) {
    private val reviewManager: ReviewManager

    private var activity: Activity

    init {
        activity = context
        reviewManager = ReviewManagerFactory.create(context)
    }


    /**
     * 展示谷歌商店好评弹框
     */
    fun showGoogleGuide() {
        // debug is a private val set to false, so this branch and every other log branch are
        // skipped.
        if (debug) {
            Log.d(TAG, "showGoogleGuide")
        }
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task -> onReviewInfoRequested(request, this, task) }
    }

    /**
     * 以弹窗方式，让用户在应用内评分
     */
    private fun launchReviewFlow(reviewInfo: ReviewInfo) {
        // Uses the Activity stored at construction, so this guide holds that Activity for its
        // whole lifetime.
        val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
        flow.addOnCompleteListener { task -> logReviewComplete(task) }
    }

    companion object {
        private val debug = false
        private const val TAG = "ScoreGoogleGuide"

        /**
         * 请求弹框展示数据
         */
        private fun onReviewInfoRequested(
            request: Task<*>,
            guide: ScoreGoogleGuide,
            task: Task<*>
        ) {
            //成功获取到弹窗网络请求结果
            if (request.isSuccessful) {
                if (debug) {
                    Log.d(TAG, "showGoogleGuide request success")
                }

                // Read only when request.isSuccessful is true; the cast depends on requestReviewFlow
                // yielding a ReviewInfo.
                val reviewInfo = request.result as ReviewInfo
                // The instance passed in is what lets the companion helper reach the private
                // ReviewManager and Activity.
                guide.launchReviewFlow(reviewInfo)
            } else {
                if (debug) {
                    Log.d(TAG, "showGoogleGuide request fail")
                }
            }
        }

        /**
         * 答谢弹框完成
         */
        private fun logReviewComplete(task: Task<*>) {
            if (debug) {
                Log.d(TAG, "launch review complete : " + task.isSuccessful)
            }
        }

    }
}
