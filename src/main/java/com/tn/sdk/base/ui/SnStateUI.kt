/*
 * A RelativeLayout that overlays one of four page states (loading, failed, empty, offline), each
 * in its own full-size container added at construction. showState first hides the widget and every
 * container, then makes the widget and the chosen container visible, inflating that state's
 * default layout the first time unless a custom layout was set for it. Custom layouts are inflated
 * once per state by the setCustom calls. HIDE_ALL leaves the whole widget GONE.
 */
package com.tn.sdk.base.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import base.ids.BaseViewIds

class SnStateUI : RelativeLayout {

    /**
     * Default state views, inflated lazily on first show and kept for reuse.
     */
    private var emptyView: View? = null

    private var failedView: View? = null

    private var loadingView: View? = null

    private var offlineView: View? = null

    /**
     * Custom state views; once set, the matching default view is no longer inflated on show.
     */
    private var customEmptyView: View? = null

    private var customFailedView: View? = null

    private var customLoadingView: View? = null

    private var customOfflineView: View? = null

    /**
     * Field initializers run after the super constructor, so context is already set when these
     * containers are built.
     */
    private var loadingContainer = RelativeLayout(context)

    private var failedContainer = RelativeLayout(context)

    private var emptyContainer = RelativeLayout(context)

    private var offlineContainer = RelativeLayout(context)

    private val matchParentParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

    /**
     * Every constructor adds the four containers in the same order; only one is visible at a time
     * after showState.
     */
    constructor(context: Context) : super(context) {
        addView(loadingContainer, matchParentParams)
        addView(failedContainer, matchParentParams)
        addView(emptyContainer, matchParentParams)
        addView(offlineContainer, matchParentParams)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addView(loadingContainer, matchParentParams)
        addView(failedContainer, matchParentParams)
        addView(emptyContainer, matchParentParams)
        addView(offlineContainer, matchParentParams)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addView(loadingContainer, matchParentParams)
        addView(failedContainer, matchParentParams)
        addView(emptyContainer, matchParentParams)
        addView(offlineContainer, matchParentParams)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        addView(loadingContainer, matchParentParams)
        addView(failedContainer, matchParentParams)
        addView(emptyContainer, matchParentParams)
        addView(offlineContainer, matchParentParams)
    }

    enum class UIStateEnum {
        SHOW_EMPTY,
        SHOW_FAILED,
        SHOW_LOADING,
        SHOW_OFFLINE,
        HIDE_ALL
    }

    /**
     * The show methods call this first so that exactly one container is visible when they finish.
     */
    private fun hideAllStates() {
        if (visibility != View.GONE) visibility =  View.GONE
        if (emptyContainer.visibility != View.GONE) emptyContainer.visibility = View.GONE
        if (failedContainer.visibility != View.GONE) failedContainer.visibility = View.GONE
        if (loadingContainer.visibility != View.GONE) loadingContainer.visibility = View.GONE
        if (offlineContainer.visibility != View.GONE) offlineContainer.visibility = View.GONE
    }

    private fun inflateEmptyView() {
        if (emptyView == null) {
            // Inflated against this view with attachToRoot false, then placed in the container
            // with match-parent params.
            emptyView = LayoutInflater.from(this.context).inflate(BaseViewIds.base_view_empty, this, false)
            emptyContainer.addView(emptyView, matchParentParams)
        }
    }

    private fun inflateFailedView() {
        if (failedView == null) {
            failedView = LayoutInflater.from(this.context).inflate(BaseViewIds.base_view_failed, this, false)
            failedContainer.addView(failedView, matchParentParams)
        }
    }

    private fun inflateLoadingView() {
        if (loadingView == null) {
            loadingView = LayoutInflater.from(this.context).inflate(BaseViewIds.base_view_loading, this, false)
            loadingContainer.addView(loadingView, matchParentParams)
        }
    }

    private fun inflateOfflineView() {
        if (offlineView == null) {
            offlineView = LayoutInflater.from(this.context).inflate(BaseViewIds.base_view_offline, this, false)
            offlineContainer.addView(offlineView, matchParentParams)
        }
    }

    /**
     * If a custom empty view exists, only the container is shown; otherwise the default is
     * inflated once and shown.
     */
    private fun showEmptyState() {
        hideAllStates()
        visibility =  View.VISIBLE
        if (customEmptyView == null) {
            inflateEmptyView()
        }
        emptyContainer.visibility =  View.VISIBLE
    }

    private fun showFailedState() {
        hideAllStates()
        visibility =  View.VISIBLE
        if (customFailedView == null) {
            inflateFailedView()
        }
        failedContainer.visibility =  View.VISIBLE
    }

    private fun showLoadingState() {
        hideAllStates()
        visibility =  View.VISIBLE
        if (customLoadingView == null) {
            inflateLoadingView()
        }
        loadingContainer.visibility =  View.VISIBLE
    }

    private fun showOfflineState() {
        hideAllStates()
        visibility =  View.VISIBLE
        if (customOfflineView == null) {
            inflateOfflineView()
        }
        offlineContainer.visibility =  View.VISIBLE
    }

    /**
     * Only the first call per state takes effect. If the default view was already inflated, it
     * stays in the container beside the custom one.
     */
    fun setCustomEmptyLayout(layoutId: Int) {
        if (customEmptyView == null) {
            customEmptyView = LayoutInflater.from(this.context).inflate(layoutId, this, false)
            emptyContainer.addView(customEmptyView, matchParentParams)
        }
    }

    fun setCustomFailedLayout(layoutId: Int) {
        if (customFailedView == null) {
            customFailedView = LayoutInflater.from(this.context).inflate(layoutId, this, false)
            failedContainer.addView(customFailedView, matchParentParams)
        }
    }

    fun setCustomLoadingLayout(layoutId: Int) {
        if (customLoadingView == null) {
            customLoadingView = LayoutInflater.from(this.context).inflate(layoutId, this, false)
            loadingContainer.addView(customLoadingView, matchParentParams)
        }
    }

    fun setCustomOfflineLayout(layoutId: Int) {
        if (customOfflineView == null) {
            customOfflineView = LayoutInflater.from(this.context).inflate(layoutId, this, false)
            offlineContainer.addView(customOfflineView, matchParentParams)
        }
    }

    /**
     * SHOW_EMPTY, SHOW_FAILED, SHOW_LOADING and SHOW_OFFLINE each show their own container;
     * HIDE_ALL falls to the else branch.
     */
    fun showState(uiStateEnum: UIStateEnum) {
        when (uiStateEnum) {
            UIStateEnum.SHOW_EMPTY -> showEmptyState()
            UIStateEnum.SHOW_FAILED -> showFailedState()
            UIStateEnum.SHOW_LOADING -> showLoadingState()
            UIStateEnum.SHOW_OFFLINE -> showOfflineState()
            else -> hideAllStates()
        }
    }
}
