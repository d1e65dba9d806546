/*
 * Lets the user swipe between photo filters and blends two neighbouring filters while dragging.
 * onShow finds the views and sibling managers, observes FilterViewModel's filter map and hooks
 * TipLayout drag events. Each drag percent goes through changeLayer, which adds it to the carried
 * offset and hands it to the previous or next switch routine. Those routines choose a left/right
 * filter pair for the surface manager, push blend progress, and on release either snap with a 250
 * ms animation or leave the blend partway. Filter id, offset, pair and direction are saved to
 * FilterEnum and applied again when the filter list arrives.
 */
package com.talriza.chat.camera.recorder.activity.record.photo.manager

import android.content.Context
import android.util.SparseArray
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.animation.AnimationCallback
import app.animation.AnimatorController
import app.lifecycle2.FragmentLifecycleLogger
import effect.EffectItem
import com.google.android.exoplayer2.util.Log
import com.talriza.chat.camera.common.faceunity.FilterEnum
import com.talriza.chat.camera.recorder.activity.record.widget.TipLayout
import com.talriza.chat.camera.recorder.filter.protocol.FilterViewModel
import lifecycle.ActivityHelper
import kotlin.math.abs

/**
 * PhotoEdit界面用来管理滤镜等相关操作的类
 */
class PhotoFilterLayerManager(context: Context) : FragmentLifecycleLogger(context){
    /**
     * Keyed by filter id; neighbours are found by index with indexOfKey and keyAt, wrapping
     * around. It stays null until the first emission, and changeLayer ignores drags until then.
     */
    private var filterItems: SparseArray<EffectItem>? = null
    private var currentFilterId = 0 //当前滤镜id
    /**
     * Drag offset carried over from a release that ended between the snap thresholds; its sign
     * picks the direction of the next drag.
     */
    private var filterPercent = 0f //滤镜滑动百分比
    /**
     * True while blending toward the next filter; it is saved as lastFilterType, which tells
     * restoreLastFilter to read the saved percent as 1 minus its size.
     */
    private var isForward = false
    /**
     * Created on first snap and shared by every snap animation; while it runs, changeLayer drops
     * all drag input.
     */
    private var animator: AnimatorController? = null
    private var containerView: View? = null
    private var tipLayout: TipLayout? = null
    private var controllerManager: PhotoEditControllerManager? = null
    private var surfaceManager: PhotoEditSurfaceManager? = null
    /**
     * The pair last sent to the surface; setStoryboardFilter skips resending an unchanged pair,
     * and -1 makes the first call always go through.
     */
    private var leftFilterId = -1
    private var rightFilterId = -1

    override fun onShow() {
        super.onShow()
        // Views and managers are looked up before observing, because an emission can restore the
        // filter at once and needs tipLayout and surfaceManager.
        containerView = activity?.findViewById(R.id.cl_filter_container)
        tipLayout = containerView?.findViewById(R.id.fl_filter_fp)

        controllerManager = ActivityHelper.find(context, PhotoEditControllerManager::class.java)
        surfaceManager = ActivityHelper.find(context, PhotoEditSurfaceManager::class.java)

        observeFilters()
        setupTipLayout()
    }

    private fun setupTipLayout() {
        // onMove only previews (touchEnd false, speed 0); onRelease passes the final percent and
        // speed that decide the snap.
        tipLayout?.setOnViewChangeListener(object : TipLayout.ViewChangeListener{
            override fun onMove(percent: Float) {
                changeLayer(percent, false, 0)
            }

            override fun onRelease(percent: Float, speed: Int) {
                changeLayer(percent, true, speed)
            }

            override fun onTap(x: Float, y: Float) {}
            override fun onPositionDelta(delta: Int) {}
        })
    }

    private fun observeFilters() {
        // The ViewModel is scoped to the fragment; each emission replaces filterItems and applies
        // the saved filter again.
        ViewModelProvider(fragment!!).get(FilterViewModel::class.java).apply {
            loadLocalFilters()
            filterMapData.observe(fragment!!, Observer {
                onFilterListChanged(it)
            })
        }
    }

    private fun onFilterListChanged(filters : SparseArray<EffectItem>?) {
        filterItems = filters
        restoreLastFilter()
    }

    private fun restoreLastFilter() {
        currentFilterId = FilterEnum.lastFilterId
        val curRightId = FilterEnum.curRightId
        val curLeftId = FilterEnum.curLeftId
        val lastFilterPercent = FilterEnum.lastFilterPercent
        // For a forward blend the stored offset is flipped, e.g. lastFilterPercent 0.3 gives 0.7,
        // matching how switchToNextFilter converts its percent.
        val percent: Float = if (FilterEnum.lastFilterType) {
            1 - abs(lastFilterPercent)
        } else lastFilterPercent
        // Filter 0 with no blend means nothing to restore.
        if (currentFilterId == 0 && percent == 0f)
            return
        // Posted so it runs after the tip layout is laid out; the saved ids are written back over
        // those set by showFilterBlend.
        tipLayout?.post {
            showFilterInController(currentFilterId, true)
            showFilterBlend(curLeftId, curRightId, abs(percent))
            filterPercent = FilterEnum.lastFilterPercent
            rightFilterId = FilterEnum.curRightId
            leftFilterId = FilterEnum.curLeftId
        }
    }

    private fun switchToPreviousFilter(percent: Float, touchEnd: Boolean, speed: Int) {
        //设置storyboardFilter
        val size = if (filterItems!!.size() == 0) 1 else filterItems!!.size()
        val leftIdx = (filterItems!!.indexOfKey(currentFilterId) - 1 + size) % size
        val leftId = filterItems?.keyAt(leftIdx) ?: 0
        // The pair is (left neighbour, current), so progress toward 1 moves toward the left
        // neighbour.
        setStoryboardFilter(leftId, currentFilterId, 0)
        var thisPercent = abs(percent)
        isForward = false

        //快进动画
        val animCallback = object : AnimationCallback {
            override fun onProgress(progress: Float) {
                updateFilterProgress(progress)
            }

            override fun start() {}

            // Makes the left neighbour current and preloads the pair for another leftward swipe:
            // the filter left of the new current, then the new current.
            override fun onEnd() {
                try {
                    val filterSize = filterItems?.size() ?: 0
                    if (filterSize <= 0)
                        return
                    var newLeftIdx = (filterItems!!.indexOfKey(currentFilterId) - 1 + filterSize) % filterSize
                    val newLeftId = filterItems!!.keyAt(newLeftIdx)
                    newLeftIdx = (newLeftIdx - 1 + filterSize) % filterSize
                    val newRightId = filterItems?.keyAt(newLeftIdx) ?: 0
                    currentFilterId = newLeftId
                    setStoryboardFilter(newRightId, newLeftId, 0)
                    filterPercent = 0f
                    updateFilterProgress(filterPercent)
                    showFilterInController(currentFilterId, false)
                    isForward = false
                    saveFilterState()
                } catch (e: Exception) {
                }
            }
        }

        //结束滑动，执行动画
        if (touchEnd) {
            //快进
            if (thisPercent >= 0.75f || speed > 1000) {
                if (animator == null)
                    animator = AnimatorController()
                animator?.start(thisPercent, 1f, 250L, animCallback)
                return
            }

            //回退
            if (thisPercent <= 0.75f && thisPercent > 0.25f)
                return

            // A small drag springs back to the current filter and clears the carried offset.
            if (thisPercent <= 0.25f) {
                val backCallback = object : AnimationCallback {
                    override fun onProgress(progress: Float) {
                        updateFilterProgress(progress)
                    }

                    override fun start() {}

                    override fun onEnd() {
                        filterPercent = 0f
                        updateFilterProgress(filterPercent)
                        isForward = false
                        saveFilterState()
                    }
                }

                if (animator == null)
                    animator = AnimatorController()
                animator?.start(thisPercent, 0f, 250L, backCallback)
                return
            }
        }
        // While dragging, progress is clamped to [0, 1] and applied without animation.
        if (thisPercent <= 0f)
            thisPercent = 0f
        else if (thisPercent >= 1f)
            thisPercent = 1f
        updateFilterProgress(thisPercent)
    }

    private fun switchToNextFilter(percent: Float, touchEnd: Boolean, speed: Int) {
        val rightId = getNextFilterId()
        // The pair is (current, next), and thisPercent counts down as the drag grows: offset 0.2
        // gives 0.8.
        setStoryboardFilter(currentFilterId, rightId, 0)
        var thisPercent = 1f - abs(percent)
        isForward = true

        //回退动画
        val backCallback = object : AnimationCallback {
            override fun onProgress(progress: Float) {
                updateFilterProgress(progress)
            }

            override fun start() {}

            // Makes the next filter current, wrapping from the last index to 0.
            override fun onEnd() {
                filterPercent = 0f
                updateFilterProgress(filterPercent)
                val filterSize = filterItems!!.size()
                var nextIdx = filterItems!!.indexOfKey(currentFilterId) + 1
                nextIdx %= filterSize
                if (nextIdx < 0 || nextIdx >= filterSize)
                    nextIdx = 0
                currentFilterId = filterItems!!.keyAt(nextIdx)
                showFilterInController(currentFilterId, false)
                isForward = false
                saveFilterState()
            }
        }

        if (touchEnd) {
            //回退
            if (thisPercent <= 0.25f || speed < -1000) {
                if (animator == null)
                    animator = AnimatorController()
                animator!!.start(thisPercent, 0f, 250L, backCallback)
                return
            }
            //快进
            if (thisPercent >= 0.75f) {
                // A short drag animates back to 1, keeping the current filter, and clears the
                // offset.
                val forwardCallback = object : AnimationCallback {
                    override fun onProgress(progress: Float) {
                        updateFilterProgress(progress)
                    }

                    override fun start() {}

                    override fun onEnd() {
                        updateFilterProgress(1f)
                        isForward = true
                        filterPercent = 0f
                        saveFilterState()
                    }
                }

                if (animator == null)
                    animator = AnimatorController()
                animator!!.start(thisPercent, 1f, 250L, forwardCallback)
                return
            }

            if (thisPercent < 0.75f && thisPercent > 0.25f)
                return
        }
        if (thisPercent <= 0f)
            thisPercent = 0f
        else if (thisPercent >= 1f)
            thisPercent = 1f
        updateFilterProgress(thisPercent)
    }

    /**
     * Copies the state into FilterEnum, where restoreLastFilter reads it back.
     */
    private fun saveFilterState() {
        FilterEnum.lastFilterId = currentFilterId
        FilterEnum.lastFilterPercent = filterPercent
        FilterEnum.curRightId = rightFilterId
        FilterEnum.curLeftId = leftFilterId
        FilterEnum.lastFilterType = isForward
    }
    private fun showFilterBlend(leftId: Int, rightId: Int, percent: Float) {
        setStoryboardFilter(leftId, rightId, 1)
        updateFilterProgress(percent)
    }

    @Synchronized
    private fun setStoryboardFilter(aLeftId: Int, aRightId: Int, blend: Int) {
        var leftId = aLeftId
        var rightId = aRightId
        // An early exit for an unchanged pair, tested again after negative ids are wrapped.
        if (leftFilterId == leftId && rightFilterId == rightId)
            return
        val size = filterItems?.size() ?: 0
        // Blending needs at least two filters.
        if (filterItems == null || size < 2) {
            return
        }
        // Negative ids are raised by the filter count, e.g. -1 with 5 filters becomes 4, and then
        // looked up as keys.
        while (leftId < 0) {
            leftId += size
        }
        while (rightId < 0) {
            rightId += size
        }
        if (leftFilterId == leftId && rightFilterId == rightId)
            return
        val leftItem = filterItems!![leftId]
        val rightItem = filterItems!![rightId]
        // If either id has no item, nothing is sent and the recorded pair stays as before.
        if (leftItem == null || rightItem == null)
            return
        val leftFile: String = leftItem.getPath()
        val rightFile: String = rightItem.getPath()
        // The pair is recorded only once both paths are known, so the skip check matches what the
        // surface has.
        leftFilterId = leftId
        rightFilterId = rightId
        Log.d(tag, "setStoryboardFilter leftFile=$leftFile rightFile=$rightFile")
        surfaceManager?.setStoryboardFilter(leftFile ,rightFile)
    }

    /**
     * pos is a filter id, not an index; only the filter's name is shown as a tip.
     */
    private fun showFilterInController(pos: Int, init: Boolean) {
        if (filterItems?.size() == 0)
            return
        val item = filterItems?.get(pos)
        if (item == null)
            return
        val name : String? = item.getName()
        controllerManager?.showTip(name, false)
    }

    /**
     * The value is capped at 1 only, and the surface gets its complement: 0.3 is sent as 0.7.
     */
    private fun updateFilterProgress(leftPercent: Float) {
        var percent = leftPercent
        if (percent > 1) {
            percent = 1f
        }
        Log.d(tag, "updateFilterProcess leftPercent=$percent")
        surfaceManager?.updateStoryboardProgress(1 - percent)
    }

    private fun changeLayer(move: Float, touchEnd: Boolean, speed: Int) {
        Log.d("PhotoFilterLayerManager", "changeLayer percent=$move")
        //快进时点击，无效
        if (animator?.isRunning() == true)
            return

        if (filterItems == null)
            return

        // The gesture offset is added to the carried one, e.g. a leftover 0.4 plus a drag of 0.2
        // gives 0.6.
        var delta = move

        //滤镜结束点击后，把滑动量记录起来
        delta += filterPercent

        // It is stored before switching, and a snap animation may later reset it to 0.
        if (touchEnd) {
            filterPercent = delta
        }

        //数字小于0表示左滑，应该切换前一个滤镜
        if (delta < 0) {
            switchToPreviousFilter(delta, touchEnd, speed)
        }

        //大于0表示右滑，应该切换后一个滤镜
        else if (delta > 0) {
            switchToNextFilter(delta, touchEnd, speed)
        }
        // Saves the state at release; a snap animation saves again when it ends, and a zero offset
        // only saves.
        if (touchEnd)
            saveFilterState()
    }

    /**
     * It returns 0 when there are no filters or a lookup throws; the last index wraps to the first
     * key.
     */
    private fun getNextFilterId(): Int {
        if (filterItems == null || filterItems!!.size() == 0)
            return 0
        var rightId = 0

        try {
            val filterSize = filterItems!!.size()
            val rightIdx = (((filterItems!!.indexOfKey(currentFilterId) + 1) + filterSize) % filterSize)
            rightId = filterItems!!.keyAt(rightIdx)
        } catch (e: Exception) {
        }
        return rightId
    }
}
