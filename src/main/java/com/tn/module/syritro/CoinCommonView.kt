/*
 * Shows the group-1 coin widget, inflated from GoldLoginBinding, with two containers: coinPocket
 * for the playing state and coinInPocket for the logged-out state. On construction
 * SyriTroConfigManager.shouldShowEntry() decides which manager to create: a CommonPlayManager
 * bound to coinPocket, or an UnLoginManager bound to coinInPocket. Each manager is created at most
 * once, made visible and stored in ContextCache so other code can look it up by context. Later
 * login and logout events create the missing manager on demand and swap which container is
 * visible. A tap on the widget shows a toast through IAppProvider and reports the click.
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
import com.tn.module.syritro.manager.CommonPlayManager
import com.tn.module.syritro.manager.UnLoginManager
import com.tn.module.syritro.scheduler.TaskScheduler
import com.tn.module.main.api.IAppProvider
import com.tn.sdk.base.cache.ContextCache
import syritro.binding.GoldLoginBinding

class CoinCommonView: FrameLayout, LoginListener {
    private var unloginManager: UnLoginManager? = null
    private var taskScheduler:TaskScheduler? = null
    private var commonPlayManager: CommonPlayManager? = null
    /**
     * Set in initView before either manager is created; the init helpers depend on it with !!.
     */
    private var binding: GoldLoginBinding? = null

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

    private fun initCommonPlayManager(){
        if (commonPlayManager == null){
            // Requires the context to be an AppCompatActivity and the coinPocket container to
            // exist, or the cast or !! throws.
            commonPlayManager = CommonPlayManager(getContext() as AppCompatActivity,taskScheduler, binding?.coinPocket?.container!!)
            binding?.coinPocket?.container?.setVisibility(View.VISIBLE)
            // Registered under this view's context, so it shares the scope of the TaskScheduler
            // that CoinBaseView put there.
            ContextCache.putContextObject(getContext(),commonPlayManager!!)
        }
    }

    private fun initUnloginManager(){
        if (unloginManager == null){
            unloginManager = UnLoginManager(binding!!.coinInPocket.container)
            binding?.coinInPocket?.container?.setVisibility(View.VISIBLE)
            ContextCache.putContextObject(getContext(),unloginManager!!)
            // Each newly created logged-out manager has its progress restarted straight away.
            unloginManager?.restartProgress()
            ContextCache.putContextObject(getContext(),unloginManager!!)
        }
    }

    private fun initView(context: Context) {
        binding = GoldLoginBinding.inflate(LayoutInflater.from(context))
        addView(binding?.root)
        // The listener captures the constructor's context, which onIconClick checks for
        // AppCompatActivity.
        binding?.root?.setOnClickListener(OnClickListener { v -> onIconClick(context,v) })
        // Unlike CoinSurpriseView, this does not hide the other container here; it keeps whatever
        // visibility the layout gives it until a login event arrives.
        if (SyriTroConfigManager.shouldShowEntry()) {
            initCommonPlayManager()
        }else {
            initUnloginManager()
        }

    }

    private fun onIconClick(context: Context, v: View?) {
        // The provider is resolved through ARouter on every tap, not cached.
        val appProvider = ARouter.getInstance().navigation(IAppProvider::class.java)
        val coinConfig = SyriTroConfigManager.coinConfig
        if (SyriTroConfigManager.shouldShowEntry()) {
            // With the entry shown, an uninitialized provider is released instead of showing the
            // toast.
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
        // The click is always reported, with a task id that is null when coinConfig is absent;
        // this view passes k = 1 and CoinSurpriseView passes 2.
        DotManager.reportTaskClick(id = coinConfig?.watch_video_task_id, k = 1)
    }

    override fun onLogin() {
        // Creation happens only on the first login; later logins just switch containers.
        if (commonPlayManager == null){
            initCommonPlayManager()
        }
        showLoggedInLayout()
    }

    private fun showLoggedInLayout() {
        binding?.coinPocket?.container?.setVisibility(View.VISIBLE)
        binding?.coinInPocket?.container?.setVisibility(View.GONE)
    }

    override fun onLoginOut() {
        // The logged-out manager is built lazily on the first logout if the entry was shown at
        // construction.
        if (unloginManager == null){
            initUnloginManager()
        }
        showUnloginLayout()
    }
    private fun showUnloginLayout() {
        binding?.coinPocket?.container?.setVisibility(View.GONE)
        binding?.coinInPocket?.container?.setVisibility(View.VISIBLE)
    }

    fun hide() {
        // Hides the whole widget, both containers included.
        setVisibility(View.GONE)
    }

    fun show() {
        setVisibility(View.VISIBLE)
    }

}
