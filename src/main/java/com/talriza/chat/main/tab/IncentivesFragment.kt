/*
 * Hosts the incentives tab. It waits for an IncentivesConfig from IncentivesManager's LiveData,
 * showing a loading animation and banner meanwhile. It then either embeds an
 * IncentivesWebViewFragment (type "money") or opens WebViewActivity with the config's HTML URL.
 * With no config and no network, it swaps the banner for a DefaultView offering retry or network
 * settings. The config observer is attached in onResume and removed in onPause; after returning
 * from the web activity the parent MainTabFragment is refreshed instead of reapplying the config.
 */
package com.talriza.chat.main.tab

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Observer
import app.base.page.BaseActivity
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import app.util2.AppPrefs
import app.util2.NetworkUtils2
import com.tn.incentives.IncentivesManager
import com.tn.incentives.bean.IncentivesConfig
import com.tn.incentives.web.IncentivesWebCallback
import com.tn.incentives.web.IncentivesWebViewFragment
import com.tn.lib.view.DefaultView
import com.tn.lib.view.LoadingAnimView
import com.talriza.chat.R
import com.talriza.chat.base.log.LogManager
import com.talriza.chat.base.net.NetworkTypeUtils
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.ui.activity.WebViewActivity
import com.talriza.chat.utils.CommonUtils
import logging.Logger2
import login.LoginLauncher

class IncentivesFragment : BaseFragment(), IncentivesWebCallback {
    private var container: FrameLayout? = null
    private var loadingView: LoadingAnimView? = null
    private var bannerImage: ImageView? = null
    /**
     * Set after WebViewActivity is launched; the next onResume consumes it and skips applyConfig,
     * which would otherwise open the same activity again.
     */
    private var returnedFromWebPage = false
    private var defaultView: DefaultView? = null
    private var webFragment: IncentivesWebViewFragment? = null
    /**
     * The tag lets showWebFragment reuse a fragment already present in childFragmentManager
     * instead of stacking a second one.
     */
    private var webFragmentTag = "NewWebViewFragment"
    /**
     * Kept as one instance so onPause can remove exactly the observer that onResume registered.
     */
    private val configObserver = Observer<IncentivesConfig?> { this.applyConfig(it) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_incentives, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assumes the root of fragment_incentives is a FrameLayout; showNoInternetView adds its
        // DefaultView to it.
        container = view as FrameLayout
        loadingView = view.findViewById(R.id.anim_loading)
        val bannerImage = view.findViewById<ImageView>(R.id.iv_banner)
        val lp = bannerImage.layoutParams as FrameLayout.LayoutParams
        // Width is the screen width minus 66dp on each side.
        lp.width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(66f * 2)
        // Height keeps a 228:134 ratio with integer truncation, e.g. a width of 456px gives 456 *
        // 134 / 228 = 268px.
        lp.height = lp.width * 134 / 228
        lp.topMargin = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(150f)
        bannerImage.layoutParams = lp
        this.bannerImage = bannerImage
        val config = IncentivesManager.getConfigLiveData().value
        Logger2.log(tag, "onViewCreated:$config")
        // If a "money" config already exists when the view is built, the web fragment is embedded
        // at once.
        if ("money" == config?.type) {
            showWebFragment()
        }
    }

    override fun getClsName(): String {
        return "IncentivesFragment"
    }

    override fun getPageId(): Int {
        return 141
    }

    override fun shouldTrackPv(): Boolean {
        return false
    }

    override fun onPause() {
        super.onPause()
        IncentivesManager.getConfigLiveData().removeObserver(configObserver)
    }

    /**
     * Without a config, restarts the loading animation, calls notifyAppBackground and shows the
     * banner, the same steps onResume takes when online.
     */
    override fun onVisible() {
        super.onVisible()
        if (IncentivesManager.getConfigLiveData().value == null) {
            loadingView?.playAnimation()
            IncentivesManager.notifyAppBackground()
            showBannerImage()
        }
    }

    override fun onResume() {
        val config = IncentivesManager.getConfigLiveData().value
        super.onResume()
        if (returnedFromWebPage) {
            returnedFromWebPage = false
            // Posting to loadingView runs the refresh after the current resume work; if
            // loadingView is null, no refresh happens.
            loadingView?.apply { post { refreshMainTab() } }
            return
        }
        Logger2.log(tag, "onResume:$config")
        if (config == null) {
            LogManager.logEvent(getPageId(), getClsName(), null)
            // Observing with viewLifecycleOwner; re-adding the same observer with the same owner
            // on a later resume is accepted by LiveData.
            IncentivesManager.getConfigLiveData().observe(viewLifecycleOwner, configObserver)
            // Offline, no animation or banner reset happens here; the no-internet view appears
            // only through applyConfig.
            if (NetworkUtils2.isNetworkAvailable(requireContext())) {
                loadingView?.playAnimation()
                IncentivesManager.notifyAppBackground()
                showBannerImage()
            }
            activity.apply {
                if (this is BaseActivity) {
                    setTranslucentStatus(true, true)
                }
            }
        } else {
            applyConfig(config)
        }
    }

    private fun refreshMainTab() {
        val parentFragment = parentFragment
        if (parentFragment is MainTabFragment) {
            parentFragment.refreshTab()
        }
    }

    /**
     * With a null config online, only the animation stops and the current view stays; offline, the
     * no-internet view replaces the banner.
     */
    private fun applyConfig(config: IncentivesConfig?) {
        Logger2.log(tag, "updateConfig:$config")
        loadingView?.cancelAnimation()
        if (config == null) {
            if (!NetworkUtils2.isNetworkAvailable(requireContext())) {
                showNoInternetView()
                checkNetworkOnLoad()
            }
        } else {
            handleConfig(config)
        }
    }

    private fun showBannerImage() {
        defaultView?.visibility = View.GONE
        bannerImage?.visibility = View.VISIBLE
    }

    private fun handleConfig(config: IncentivesConfig?) {
        if (config == null) return
        // Any type other than "money", including null, opens the config's HTML URL in
        // WebViewActivity.
        when (config.type) {
            "money" -> {
                showWebFragment()
            }

            else -> {
                val intent = Intent(requireContext(), WebViewActivity::class.java)
                intent.putExtra("bannerhtmlurl", config.htmlUrl)
                intent.putExtra("NO_PAGE_ANIM", true)
                intent.putExtra("WEB_PAGE_ID", 140)
                startActivity(intent)
                returnedFromWebPage = true
            }
        }
    }

    private fun showWebFragment() {
        // The null check keeps the transaction and trackMotivatePage to one run per fragment
        // instance, even though onViewCreated, onResume and the observer can all reach this.
        if (webFragment == null) {
            webFragment = childFragmentManager.findFragmentByTag(webFragmentTag) as IncentivesWebViewFragment?
                ?: IncentivesWebViewFragment()
            val ft = childFragmentManager.beginTransaction()
            ft.replace(com.talriza.chat.net.R.id.fl, webFragment!!, webFragmentTag)
            ft.commit()
            trackMotivatePage()
        }
    }

    fun trackMotivatePage() {
        val activity = activity ?: return
        // Login is started only for the special-login state, with the "h5_motivate_page" source.
        if (AppPrefs.getInstance().isSpecialLogin) {
            LoginLauncher.startLikeLoginIfOnline(activity, "h5_motivate_page")
        }
    }

    private fun showNoInternetView(): Boolean {
        // The DefaultView is built and added once; later calls only flip visibility between it and
        // the banner.
        if (defaultView == null) {
            val context = requireContext()
            val defaultView = DefaultView(context)
            defaultView.setStyle(DefaultView.DefaultViewStyle.STYLE_NO_BTN)
            val title = getString(R.string.no_internet)
            defaultView.setTitleText(title)
            val desc = getString(R.string.launch_policies_prompt)
            defaultView.setDescText(desc)
            val tip = getString(R.string.retry_connect)
            defaultView.setTipOperationText(tip)
            defaultView.setDefaultImage(R.drawable.ic_do_not_have_network)
            defaultView.setTipOperationClickListener(this::onRetryClick)

            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // Centred vertically with full width and wrapped height inside the root FrameLayout.
            params.gravity = Gravity.CENTER_VERTICAL

            container?.addView(defaultView, params)
            this.defaultView = defaultView
        }
        bannerImage?.visibility = View.GONE
        defaultView?.visibility = View.VISIBLE
        return true
    }

    private fun onRetryClick(view: View) {
        StatisticsManager.reportSimpleLaunch(100081)
        val type = NetworkTypeUtils.getNetworkType(requireContext())
        // A network type of "none" sends the user to settings; any other type retries through
        // notifyAppBackground without restarting the loading animation.
        if (TextUtils.equals(type, "none")) {
            CommonUtils.openSettings(requireContext())
        } else {
            IncentivesManager.notifyAppBackground()
        }
    }

    fun loadDeepLink(uri: Uri?) {
        // Deep links that arrive before the web fragment is attached are dropped, and errors from
        // loadUri are swallowed.
        if (webFragment?.isAdded == true) {
            try {
                webFragment?.loadUri(uri)
            } catch (e: Exception) {
            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // Returns false when no web fragment exists, leaving back handling to the caller.
        return webFragment?.onBackPressedSupport() ?: false
    }

    /**
     * Forwarded only when the parent implements IncentivesWebCallback; otherwise the code is
     * ignored.
     */
    override fun onResultCode(resultCode: Int) {
        (parentFragment as? IncentivesWebCallback)?.onResultCode(resultCode)
    }
}
