/*
 * Shows the surprise coin widget for groups 2 and 3, inflated from GoldSupBinding, with a
 * surpriseView container for play and a coinInPocket container for the logged-out state. At
 * construction shouldShowEntry() picks which manager to build, a SurprisePlayManager or an
 * UnLoginManager, and sets the matching container visible while hiding the other. Each manager is
 * created at most once and registered in ContextCache under the view's context. Login and logout
 * build the missing manager on demand and swap the containers. The binding is public because
 * CoinBaseView reaches into it to anchor the random-award guide, and the round's height and
 * visibility are read through the play manager.
 */
package com.tn.module.syritro

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import app.login5.LoginListener
import com.tn.module.syritro.config.SyriTroConfigManager
import com.tn.module.syritro.dot.DotManager
import com.tn.module.syritro.manager.SurprisePlayManager
import com.tn.module.syritro.manager.UnLoginManager
import com.tn.module.syritro.scheduler.TaskScheduler
import com.tn.module.main.api.IAppProvider
import com.tn.sdk.base.cache.ContextCache
import syritro.binding.GoldSupBinding

class CoinSurpriseView: FrameLayout , LoginListener {
    /**
     * Read by CoinBaseView for surpriseView.surpriseGoldView, so it must be inflated before that
     * observer fires; initView sets it during construction.
     */
    var binding: GoldSupBinding? = null
    private var taskScheduler:TaskScheduler? = null
    private var surprisePlayManager: SurprisePlayManager? = null
    private var unloginManager: UnLoginManager? = null
    private val TAG = "CoinSurpriseView"

    constructor(context: Context,taskScheduler: TaskScheduler?) : super(context) {
        this.taskScheduler = taskScheduler
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, taskScheduler: TaskScheduler?) : super(context, attrs) {
        this.taskScheduler = taskScheduler
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int,taskScheduler: TaskScheduler?) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.taskScheduler = taskScheduler
        initView(context)
    }

    private fun initSurprisePlayManager(){
        if (surprisePlayManager == null){
            // Needs an AppCompatActivity context and a non-null surpriseView container, or the
            // cast or !! throws.
            surprisePlayManager = SurprisePlayManager(getContext() as AppCompatActivity,taskScheduler, binding?.surpriseView?.container!!)
            binding?.surpriseView?.container?.setVisibility(View.VISIBLE)
            // Stored under this view's context alongside the shared TaskScheduler.
            ContextCache.putContextObject(getContext(),surprisePlayManager!!)
        }
    }

    private fun initUnloginManager(){
        if (unloginManager == null){
            unloginManager = UnLoginManager(binding!!.coinInPocket.container)
            binding?.coinInPocket?.container?.setVisibility(View.VISIBLE)
            // Progress is restarted once, right after the manager is built and before it is
            // registered.
            unloginManager?.restartProgress()
            ContextCache.putContextObject(getContext(),unloginManager!!)
        }
    }


    private fun initView(context: Context) {
        binding = GoldSupBinding.inflate(LayoutInflater.from(context))
        addView(binding?.root)
        binding?.root?.setOnClickListener(OnClickListener { v -> onIconClick(context,v) })
        if (SyriTroConfigManager.shouldShowEntry()) {
            initSurprisePlayManager()
            // Explicitly setting both containers here means the start state never depends on the
            // layout's default visibility.
            showLoggedInLayout()
        }else {
            initUnloginManager()
            showUnloginLayout()
        }
    }

    private fun onIconClick(context: Context, v: View?) {
        val appProvider = ARouter.getInstance().navigation(IAppProvider::class.java)
        val coinConfig = SyriTroConfigManager.coinConfig
        if (SyriTroConfigManager.shouldShowEntry()) {
            // When the entry is shown but the provider is not initialized, it is released and no
            // toast appears.
            if (appProvider.isInitialized()) {
                if (context is AppCompatActivity) {
                    appProvider.showToast(context, "motivate_vv_icon")
                }
            } else {
                appProvider.release()
            }
        } else if (context is AppCompatActivity) {
            appProvider.showToast(context, "motivate_vv_icon")
        }
        // Reported on every tap with k = 2; the task id is null when coinConfig is absent.
        DotManager.reportTaskClick(id = coinConfig?.watch_video_task_id, k = 2)
    }

    override fun onLogin() {
        if (surprisePlayManager == null){
            initSurprisePlayManager()
        }
        showLoggedInLayout()
    }

    fun getSurpriseHeight() :Int? {
        // Returns null until a play manager exists, for example while logged out since
        // construction.
        return surprisePlayManager?.getCircleHeight()
    }

    fun isSurpriseRound() :Boolean{
        // False when no play manager exists, so callers can treat a missing manager as no round
        // shown.
        return surprisePlayManager?.isCircleVisible?:false
    }

    private fun showLoggedInLayout() {
        binding?.surpriseView?.container?.setVisibility(View.VISIBLE)
        binding?.coinInPocket?.container?.setVisibility(View.GONE)
    }

    override fun onLoginOut() {
        // The logged-out manager is only built on the first logout if the entry was shown at
        // start.
        if (unloginManager == null){
            initUnloginManager()
        }
        showUnloginLayout()
    }
    private fun showUnloginLayout() {
        binding?.surpriseView?.container?.setVisibility(View.GONE)
        binding?.coinInPocket?.container?.setVisibility(View.VISIBLE)
    }

    fun hide() {
        // Hides the whole widget rather than a single container.
        setVisibility(View.GONE)
    }

    fun show() {
        setVisibility(View.VISIBLE)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }
}
