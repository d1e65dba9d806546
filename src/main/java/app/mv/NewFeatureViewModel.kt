/*
 * Runs a chain of three one-time guides: the search tip, then the cover guide, then the hashtag
 * guide. Each guide is gated by a boolean flag in NewFeaturePreferenceUtils. showFirstTipAsync
 * walks the chain on vsExecutor and posts true to the LiveData of the first guide whose flag is
 * unset, so one run posts at most one guide. The UI must call the matching mark…ShownAsync after
 * showing a guide, or the same guide is posted again on the next run. scheduleGuide skips the
 * first two guides and checks only the hashtag flag.
 */
package app.mv

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.retry.LoopViewModel
import com.talriza.chat.recommend.popular.helper.NewFeaturePreferenceUtils
import executor.AppExecutors
import guide.TabPositionTracker

class NewFeatureViewModel : LoopViewModel() {

    /**
     * Each of these three LiveData receives only true, never false.
     */
    private val firstTipLive = MutableLiveData<Boolean>()
    private val coverGuideLive = MutableLiveData<Boolean>()
    private val hashtagGuideLive = MutableLiveData<Boolean>()


    private fun showFirstTip() {
        // Until the search tip is recorded as shown (markSearchTipShownAsync), this posts it. Later
        // calls go on to the cover guide.
        val showed = NewFeaturePreferenceUtils.getInstance().getBoolean(KEY_SEARCH_TIP_SHOWED, false)
        if (!showed) {
            postResult(true, firstTipLive)
        } else {
            showCoverGuide()
        }
    }

    private fun showHashtagGuide() {
        val hasShowHashtagGuide = NewFeaturePreferenceUtils.getInstance().getBoolean(KEY_SEARCH_TIP_GUIDE_HASHTAG, false)
        // When the flag is set, nothing is posted and the chain ends here.
        if (!hasShowHashtagGuide) {
            postResult(true, hashtagGuideLive)
        }
    }

    private fun showCoverGuide() {
        val hasShowCoverGuid = NewFeaturePreferenceUtils.getInstance().getBoolean(KEY_SEARCH_TIP_GUIDE_COVER, false)
        // Only when the cover flag is already set does the chain move on to the hashtag guide.
        if (!hasShowCoverGuid) {
            postResult(true, coverGuideLive)
        } else {
            showHashtagGuide()
        }
    }

    fun showFirstTipAsync() {
        // Preference reads happen on vsExecutor, not on the caller's thread.
        AppExecutors.getInstance().vsExecutor.submit {
            showFirstTip()
        }
    }

    fun getFirstTipLive(): LiveData<Boolean> {
        return firstTipLive
    }

    fun getCoverGuideLive(): LiveData<Boolean> {
        return coverGuideLive
    }

    fun markCoverGuideShownAsync() {
        AppExecutors.getInstance().vsExecutor.submit {
            markCoverGuideShown()
        }
    }

    fun getHashtagGuideLive(): LiveData<Boolean> {
        return hashtagGuideLive
    }

    fun markHashtagGuideShownAsync() {
        AppExecutors.getInstance().vsExecutor.submit {
            markHashtagGuideShown()
        }
    }

    fun markSearchTipShownAsync() {
        AppExecutors.getInstance().vsExecutor.submit {
            markSearchTipShown()
        }
    }

    /**
     * A null delay checks the hashtag guide without waiting.
     */
    fun scheduleGuide(delay: Long?) {
        AppExecutors.getInstance().vsExecutor.submit {
            sleepThenShowNext(delay, this)
        }
    }

    companion object {

        private const val KEY_SEARCH_TIP_SHOWED = "key_s_t_showed"
        private const val KEY_SEARCH_TIP_GUIDE_COVER = "key_s_t_g_cover"
        private const val KEY_SEARCH_TIP_GUIDE_HASHTAG = "key_s_t_g_hashtag"

        private fun markHashtagGuideShown() {
            NewFeaturePreferenceUtils.getInstance().putBoolean(KEY_SEARCH_TIP_GUIDE_HASHTAG, true)
        }

        private fun markCoverGuideShown() {
            NewFeaturePreferenceUtils.getInstance().putBoolean(KEY_SEARCH_TIP_GUIDE_COVER, true)
        }

        private fun markSearchTipShown() {
            NewFeaturePreferenceUtils.getInstance().putBoolean(KEY_SEARCH_TIP_SHOWED, true)
            // Marking the tip as shown also adds position 0 to the shared TabPositionTracker.
            TabPositionTracker.getOrCreate().addPosition(0)
        }

        private fun sleepThenShowNext(delay: Long?, vm: NewFeatureViewModel) {
            if (delay != null) {
                try {
                    // Blocks a vsExecutor thread for delay milliseconds. An interrupt or other
                    // exception is swallowed, so the check simply runs early.
                    Thread.sleep(delay)
                } catch (e: Exception) {
                }
            }
            vm.showHashtagGuide()
        }
    }
}
