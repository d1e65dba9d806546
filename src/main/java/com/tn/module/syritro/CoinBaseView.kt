/*
 * Hosts one coin widget chosen by SyriTroConfigManager.abGroup: groups 2 and 3 get a
 * CoinSurpriseView, group 1 gets a CoinCommonView, and any other value leaves the frame empty.
 * When the context is an AppCompatActivity, one TaskScheduler is created, put in ContextCache and
 * handed to the child, the activity's SyriTroViewModel is observed, and a CoinProxyManager is
 * built. ViewModel changes are turned into GoldGuideManager prompts on the child. Login events go
 * to the child first and then to the proxy manager, which is released on detach.
 */
package com.tn.module.syritro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.syritro.vm.SyriTroViewModel
import app.login5.LoginListener
import com.tn.module.syritro.config.SyriTroConfigManager
import com.tn.module.syritro.manager.CoinProxyManager
import com.tn.module.syritro.scheduler.TaskScheduler
import com.tn.sdk.base.cache.ContextCache
import gold.guide.GoldGuideManager

//领金币父VIew
class CoinBaseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) , LoginListener {
    /**
     * The chosen child, kept as a LoginListener so login events can be forwarded; it stays null
     * when abGroup is not 1, 2 or 3.
     */
    private var contentView: LoginListener? = null
    private var viewModel:SyriTroViewModel? = null
    private var taskScheduler:TaskScheduler? = null
    private var proxyManager: CoinProxyManager? = null

    init {
        setupViews(context)
    }

    private fun setupViews(context: Context) {

        if (context is AppCompatActivity){
            // Without an AppCompatActivity the scheduler stays null and both children receive
            // null.
            taskScheduler = TaskScheduler(context)
            ContextCache.putContextObject(context,taskScheduler!!)
        }

        // only the common layout turns the round off
        var isShowRound: Boolean = true
        // For example, abGroup 3 adds a CoinSurpriseView and keeps isShowRound true; for any
        // unmatched group isShowRound also stays true.
        if (SyriTroConfigManager.abGroup == 2 ||SyriTroConfigManager.abGroup == 3) {
            isShowRound = true
            val surpriseView = CoinSurpriseView(context,taskScheduler)
            contentView = surpriseView
            // Clearing first keeps the frame at a single child.
            removeAllViews()
            addView(surpriseView)
        }else if (SyriTroConfigManager.abGroup == 1){
            isShowRound = false
            val commonView = CoinCommonView(context,taskScheduler)
            contentView = commonView
            removeAllViews()
            addView(commonView)
        }
        // The observers use the activity as ViewModelStoreOwner and LifecycleOwner, so they are
        // only registered for an AppCompatActivity.
        if (context is AppCompatActivity) observeViewModel()

        //代理管理类
        proxyManager = if (context is AppCompatActivity) CoinProxyManager(context,taskScheduler) else null

        if (SyriTroConfigManager.shouldShowEntry() ) {
                // Runs as a non-guide proxy play; when the context is not an activity the manager
                // is null and nothing starts.
                proxyManager?.startPlay(isGuide = false, isProxy = true,isShowRound)
        }
    }


    //监听数值
    private fun observeViewModel() {
        viewModel =  ViewModelProvider(getContext() as AppCompatActivity).get(SyriTroViewModel::class.java)

        viewModel?.count?.observe(getContext() as AppCompatActivity) { it ->
            if (contentView != null){
                // Both children are FrameLayouts, so the cast to View succeeds whenever
                // contentView is set.
                GoldGuideManager.showNewUserAward(contentView as View, it)
            }
        }
        viewModel?.coinInfo?.observe(getContext() as AppCompatActivity) { it ->
            if (contentView != null){
                GoldGuideManager.showUserWithdraw(contentView as View, it.withdraw_difference_coin)
            }
        }

        viewModel?.text?.observe(getContext() as AppCompatActivity) { it ->
            if (contentView == null || contentView !is CoinSurpriseView) return@observe
            val layout = (contentView as CoinSurpriseView).binding?.surpriseView?.surpriseGoldView
            GoldGuideManager.showRandomAward(layout as View)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Lets the proxy manager free what it holds once this view leaves the window.
        proxyManager?.release()
    }

    override fun onLogin() {
        contentView?.onLogin()
        proxyManager?.handleLogin()
        // After login, play restarts in guide mode with the round shown, whatever the abGroup.
        proxyManager?.startPlay(isGuide = true, isShowRound = true)
    }


    override fun onLoginOut() {
        // Logout only reaches the child; the proxy manager is not told.
        contentView?.onLoginOut()
    }


    fun show(){
    }

    fun hide(){
    }





}
