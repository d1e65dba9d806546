/*
 * Shows the storage summary for the cache settings screen. It binds each LiveData of the
 * activity-scoped CacheSpaceViewModel to one view and requests a refresh when the activity is
 * created and on every resume. Clicks open the detail screen or the upload-draft screen, or start
 * a clear. The auto-clean switch writes straight to VsAutoCleanManager. A loading panel inflated
 * from a stub follows the clearing flag, and the upload-draft group is visible only when the user
 * is logged in and the reported size is positive.
 */
package com.talriza.chat.me.setting.settings.cache.ui.main

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tn.lib.view.LoadingAnimView
import com.tn.lib.view.SwitchButton
import com.tn.lib.view.ToolBar
import com.talriza.chat.R
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.me.person.draft.VideoUploadActivity
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager
import com.talriza.chat.me.setting.settings.cache.ui.VsSpaceDetailActivity
import com.talriza.chat.me.setting.settings.cache.ui.view.SpaceBar
import com.talriza.chat.utils.AppPreferences

class VsSpaceFragment : BaseFragment(), View.OnClickListener {
    private var validTextView: TextView? = null
    private var totalText: TextView? = null
    private var clearBtn: TextView? = null
    private var imageTextView: TextView? = null
    private var videoTextView: TextView? = null
    private var otherTextView: TextView? = null
    private var spaceBar: SpaceBar? = null
    private var forVideoGroup: Group? = null
    private var loadingStub: ViewStub? = null
    private var loadingView: LoadingAnimView? = null
    private var loadingPanel: View? = null
    private var autoCleanSwitch: SwitchButton? = null
    private var viewModel: CacheSpaceViewModel? = null
    /**
     * Lazy because resources are only reachable once the fragment is attached.
     */
    private val availableTip by lazy { resources.getString(R.string.space_phone_available) }
    private var toolBar: ToolBar? = null
    /**
     * The observers are kept as fields so each binding uses one stable instance, and each observer
     * ignores null values.
     */
    private val summaryObserver = Observer<Pair<String, String>> { onSummaryChanged(it) }
    private val barObserver = Observer<Pair<Float, Float>> { updateBar(it) }
    private val videoSizeObserver = Observer<String> { setVideoSize(it) }
    private val imageSizeObserver = Observer<String> { setImageSize(it) }
    private val totalSizeObserver = Observer<Long> { updateTotalSize(it) }
    private val clearEnabledObserver = Observer<Boolean> { setClearEnabled(it) }
    private val loadingObserver = Observer<Boolean> { onLoadingChanged(it) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_vs_space, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Falls back to a fragment-scoped model only without an activity. Otherwise it shares the
        // instance with VsSpaceActivity. This runs after onViewCreated, so the view fields are
        // already assigned when the observers first fire.
        viewModel = ViewModelProvider(activity ?: this)[CacheSpaceViewModel::class.java]
        viewModel?.also {
            it.spaceLabels.observe(viewLifecycleOwner, summaryObserver)
            it.spaceRatios.observe(viewLifecycleOwner, barObserver)
            // cacheSizeText fills the image value view and appSizeText fills the video value view.
            it.cacheSizeText.observe(viewLifecycleOwner, imageSizeObserver)
            it.clearEnabled.observe(viewLifecycleOwner, clearEnabledObserver)
            it.clearing.observe(viewLifecycleOwner, loadingObserver)
            it.appSizeText.observe(viewLifecycleOwner, videoSizeObserver)
            // otherBytes both formats the other value text and decides whether the upload-draft
            // group is visible.
            it.otherBytes.observe(viewLifecycleOwner, totalSizeObserver)
        }
        // On the first show this request and the one in onResume both run.
        viewModel?.refreshInBackground()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews(view)
        initViews()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.space_detail -> {
                VsSpaceDetailActivity.start(this)
            }
            R.id.upload_draft_layout -> {
                // A logged-out user gets no navigation, and the draft group is hidden instead.
                if (AppPreferences.getInstance().isLoggedIn) {
                    // Prefers the activity. Without one it starts from the plain context with
                    // FLAG_ACTIVITY_NEW_TASK, which Android requires when the starter is not an
                    // activity.
                    activity?.run {
                        startActivity(Intent(this, VideoUploadActivity::class.java))
                    } ?: context?.run {
                        Intent(this, VideoUploadActivity::class.java).also {
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }.also {
                            startActivity(it)
                        }
                    }
                } else {
                   setGroupVisible(0);
                }
            }
            R.id.space_btn -> onClearClicked()
        }
    }

    override fun onResume() {
        super.onResume()
        reload()
    }

    /**
     * The new state is saved immediately and does not go through the view model.
     */
    private fun onAutoCleanToggled(button: SwitchButton, checked: Boolean) {
        VsAutoCleanManager.getInstance().setAutoCleanEnabled(checked)
    }

    private fun onToolbarBack(view: View) {
        goBack()
    }

    private fun onClearClicked() {
        viewModel?.startClear()
    }

    private fun findViews(view: View) {
        toolBar = view.findViewById(R.id.toolbar)
        val titleView: TextView? = view.findViewById(R.id.tv_available)
        // The colon is appended in code, not in the string resource.
        val available = "${resources.getString(R.string.show_space_available)}:"
        titleView?.text = available
        validTextView = view.findViewById(R.id.space_value)
        totalText = view.findViewById(R.id.total_value)
        clearBtn = view.findViewById(R.id.space_btn)
        imageTextView = view.findViewById(R.id.img_value)
        videoTextView = view.findViewById(R.id.video_value)
        otherTextView = view.findViewById(R.id.other_value)
        spaceBar = view.findViewById(R.id.space_bar)
        forVideoGroup = view.findViewById(R.id.group)
        view.findViewById<View>(R.id.space_detail)?.setOnClickListener(this)
        view.findViewById<View>(R.id.upload_draft_layout)?.setOnClickListener(this)
        loadingStub = view.findViewById(R.id.loading_panel)
        autoCleanSwitch = view.findViewById(R.id.auto_clean_sw)
        clearBtn?.setOnClickListener(this)
    }

    private fun initViews() {
        toolBar?.also {
            it.setTitleText(R.string.cache_setting_title)
            it.setIvBackOnClickListener { v -> onToolbarBack(v) }
        }
        // These are placeholders shown until spaceLabels emits real values.
        setSizeSummary("-M", "-G")
        // The button stays disabled until clearEnabled emits true.
        clearBtn?.isEnabled = false
        videoTextView?.setText(R.string.general_na)
        imageTextView?.setText(R.string.general_na)
        otherTextView?.setText(R.string.general_na)
        if (!AppPreferences.getInstance().isLoggedIn) {
            setGroupVisible(0);
        } else {
            // Shows the group only if the upload draft size is above zero.
            setGroupVisible(VsSpaceManager.getInstance().getUploadDraftSize());
        }
        autoCleanSwitch?.also {
            // Set before the listener is attached, so restoring the saved state does not call
            // setAutoCleanEnabled.
            it.setChecked(VsAutoCleanManager.getInstance().isAutoCleanEnabled())
            it.setOnCheckedChangeListener { button: SwitchButton, checked: Boolean ->
                onAutoCleanToggled(
                    button,
                    checked
                )
            }
        }
    }

    /**
     * Puts the value into the large text view and writes "tip:unit" into the total view with only
     * the unit styled.
     */
    private fun setSizeSummary(value: String, unit: String) {
        validTextView?.text = value
        val summary = "${availableTip}:${unit}"
        val summaryFormat = SpannableStringBuilder(summary)
        // Without a context the text is still set, but without the styled span.
        context?.run {
            val color = ColorStateList.valueOf(
                ContextCompat.getColor(
                        this, com.talriza.chat.net.R.color.cl32
                )
            )
            val unitSpan = TextAppearanceSpan(
                resources.getString(com.talriza.chat.net.R.string.roboto_medium),
                Typeface.NORMAL,
                resources.getDimensionPixelSize(com.talriza.chat.net.R.dimen.text_size_12), color, color
            )
            // The span starts right after the colon. For example, if the tip is 9 characters long,
            // start is 10, and the unit "-G" is covered by characters 10 through 12.
            val start = "${availableTip}:".length
            summaryFormat.setSpan(unitSpan, start, start + unit.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        totalText?.text = summaryFormat
    }

    private fun updateBar(info: Pair<Float, Float>?) {
        // The first float drives the bar's first segment and the second float drives its second
        // segment.
        info?.also { spaceBar?.updateFirstSecond(it.first, it.second) }
    }

    private fun setVideoSize(info: String?) {
        info?.run { videoTextView?.text = this }
    }

    private fun setImageSize(info: String?) {
        info?.run { imageTextView?.text = this }
    }

    private fun updateTotalSize(info: Long?) {
        info?.apply {
            // The byte count goes through VsSpaceManager.formatSize before it is shown.
            otherTextView?.text =  VsSpaceManager.getInstance().formatSize(this)
            setGroupVisible(this)
        }
    }

    private fun setClearEnabled(info: Boolean?) {
        info?.run { clearBtn?.isEnabled = this }
    }

    private fun onSummaryChanged(info: Pair<String, String>?) {
        info?.apply { setSizeSummary(this.first, this.second) }
    }

    private fun onLoadingChanged(info: Boolean?) {
        info?.apply {
            // True shows the panel and false hides it.
            run { if (this) showLoading() else hideLoading() }
        }
    }

    private fun reload() {
        viewModel?.refreshInBackground()
    }

    private fun showLoading() {
        // The stub is inflated only while no loading view is known, because a ViewStub can be
        // inflated only once.
        if (loadingView == null) {
            loadingPanel = loadingStub?.inflate()
            loadingPanel?.also {
                // Because the panel is clickable and focusable, it takes touches meant for the
                // controls underneath while it is shown.
                it.isFocusable = true
                it.isClickable = true
            }
            loadingView = view?.findViewById(com.talriza.chat.net.R.id.base_img_loading)
        }
        // Acts only when the view is not already visible, so repeated true values do not restart
        // the animation.
        if (loadingView != null && loadingView?.visibility != View.VISIBLE) {
            loadingView?.visibility = View.VISIBLE
            loadingPanel?.visibility = View.VISIBLE
            loadingView?.bringToFront()
            loadingView?.playAnimation()
        }
    }

    private fun hideLoading() {
        // There is nothing to hide if the panel was never inflated or is already gone.
        if (loadingView == null || loadingView?.visibility == View.GONE) {
            return
        }
        loadingView?.visibility = View.GONE
        loadingPanel?.visibility = View.GONE
        loadingView?.clearAnimation()
    }

    private fun setGroupVisible(size: Long) {
        // Both conditions must hold. For example, a size of 0 or a logged-out user gives GONE,
        // while a logged-in user with a size of 5 gives VISIBLE.
        forVideoGroup?.visibility =
            if (AppPreferences.getInstance().isLoggedIn && (size > 0)) View.VISIBLE else View.GONE
    }

    private fun goBack() {
        // With an activity, back is delegated to it. Otherwise the shared refreshing flag is set
        // through the view model.
        if (activity != null) {
            (activity as? ComponentActivity)?.onBackPressed()
        } else {
            viewModel?.markRefreshing()
        }
    }

    override fun getPageId(): Int {
        return 111
    }

    override fun getClsName(): String {
        return "VsSpaceFragment"
    }

    fun isImmersive(): Boolean {
        return true
    }

    companion object {
        fun newInstance() = VsSpaceFragment()
    }
}
