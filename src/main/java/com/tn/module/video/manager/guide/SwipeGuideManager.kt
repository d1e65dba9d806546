/*
 * Shows the swipe guide dialog at most once, keeping a boolean under prefKey in the MMKV store
 * "vshow". isShowable resolves the page's VideoFragmentInteractManager from FragmentCache on first
 * call and refuses while that manager reports not resumed. Otherwise the guide stays showable
 * until the flag is stored. show stores the flag, then opens the dialog in the fragment's child
 * fragment manager once the fragment is resumed. markShown stores the flag without showing
 * anything.
 */
package com.tn.module.video.manager.guide

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.tencent.mmkv.MMKV
import com.tn.module.video.guide.Guide
import com.tn.module.video.guide.GuideType
import com.tn.module.video.manager.fragment.VideoFragmentInteractManager
import com.tn.sdk.base.cache.FragmentCache
import dialog.SwipeGuideDialog

class SwipeGuideManager(private val fragment: Fragment) : Guide {

    private var kvStore: MMKV? = null
    private var prefKey = "is_show_player_guide_v26"
    private var guideShown = false

    private var interactManager: VideoFragmentInteractManager? = null

    private var dialog: SwipeGuideDialog? = SwipeGuideDialog()

    init {
        kvStore = MMKV.mmkvWithID("vshow")
    }

    override fun getType(): GuideType = GuideType.SWIPE

    override fun isShowable(): Boolean {
        if (interactManager == null) {
            interactManager = FragmentCache.tryGetObject(fragment, VideoFragmentInteractManager::class.java)
        }
        // A manager that is still missing does not block; only an explicit false does.
        if (interactManager?.isResumed == false) return false
        // A missing store or an unset key both count as not yet shown.
        return kvStore?.getBoolean(prefKey, false) != true
    }

    override fun isShowing(): Boolean = guideShown

    override fun priority(): Int = 1

    override fun getLevel(): Int = 1

    override fun show() {
        guideShown = true
        val fragmentManager = fragment.childFragmentManager
        // Flushing pending transactions lets a dialog that was committed but not yet attached be
        // found by tag, so a second copy is not added.
        fragmentManager.executePendingTransactions()
        if (dialog?.isAdded != true && fragmentManager.findFragmentByTag("SwipeGuideDialog") == null) {
            if (interactManager == null || interactManager?.isResumed == true) {
                // The flag is written before the coroutine runs, so the guide is not offered again
                // even if the fragment never resumes.
                kvStore?.putBoolean(prefKey, true)
                fragment.lifecycleScope.launchWhenResumed {
                    dialog?.show(fragmentManager, "SwipeGuideDialog")
                }
            }
        }
    }

    override fun hide() {
        guideShown = false
    }

    fun markShown() {
        kvStore?.putBoolean(prefKey, true)
    }

    override fun destroy() {
        dialog = null
        interactManager = null
    }

}
