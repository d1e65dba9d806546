/*
 * Exposes the coin module to the host through ARouter at "/gold/coin": it returns the coin config
 * and AB state kept in SyriTroConfigManager, creates coin views, and forwards host fragment
 * events. Login and logout first reset the money-fetched state, then tell the last coin view
 * handed out, then dispatch to the entries cached for the fragment's activity. Pause, resume,
 * destroy and result events only dispatch. Each dispatch wraps one event in a private
 * DataDispatcher: its handleData accepts one listener type, and its addListener calls that
 * listener's callback instead of storing it.
 */
package com.tn.module.syritro

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.tn.module.syritro.api.ISyriTroProvider
import com.tn.module.syritro.api.bean.CoinConfig
import com.tn.module.syritro.config.SyriTroConfigManager
import com.tn.module.syritro.dot.DotManager
import com.tn.sdk.base.cache.ContextCache
import data.listen.DataDispatcher
import ad.model.FeedItem
import app.listener3.CloseListener
import app.listener3.FragmentActionListener
import app.listener3.LifecycleListener
import app.listener3.LoginListener
import com.tn.module.syritro.CoinBaseView
import java.lang.ref.WeakReference

@Route(path = "/gold/coin")
class CoinProvider : ISyriTroProvider {

    // Last coin view handed out, told about login state changes
    private var viewRef: WeakReference<CoinBaseView>? = null

    /**
     * Left empty. All state this provider reads lives in SyriTroConfigManager, not in the
     * provider.
     */
    override fun init(context: Context?) {
    }

    override fun getCoinConfig(): CoinConfig? {
        return SyriTroConfigManager.coinConfig
    }

    /**
     * Each call builds a new view and replaces viewRef, so only the most recent view gets onLogin
     * and onLoginOut. If the weak reference is already cleared when it is read back, a second view
     * is built and returned, and viewRef does not track that view.
     */
    override fun getCoinView(activity: Activity): CoinBaseView {
        viewRef = WeakReference(CoinBaseView(activity))
        return viewRef?.get() ?: CoinBaseView(activity)
    }

    /**
     * The money-fetched reset runs before any view or listener is called. If the fragment has no
     * activity, the view is still told, but no cached entries get the login event.
     */
    override fun login(fragment: Fragment) {
        SyriTroConfigManager.resetMoneyFetched()
        viewRef?.get()?.onLogin()
        fragment.activity?.let { ContextCache.dispatchEntries(it, LoginNotifier()) }
    }

    /**
     * Follows the same order as login. The view gets onLoginOut, and LoginListener entries get
     * onLogout.
     */
    override fun logout(fragment: Fragment) {
        SyriTroConfigManager.resetMoneyFetched()
        viewRef?.get()?.onLoginOut()
        fragment.activity?.let { ContextCache.dispatchEntries(it, LogoutNotifier()) }
    }

    /**
     * Dispatches only while the fragment has an activity; a detached fragment's event is dropped.
     */
    override fun onFragmentPause(fragment: Fragment) {
        fragment.activity?.let { ContextCache.dispatchEntries(it, PauseNotifier()) }
    }

    override fun onFragmentResume(fragment: Fragment) {
        fragment.activity?.let { ContextCache.dispatchEntries(it, ResumeNotifier()) }
    }

    override fun onFragmentDestroy(fragment: Fragment) {
        fragment.activity?.let { ContextCache.dispatchEntries(it, DestroyNotifier()) }
    }

    /**
     * The fragment, request code and possibly null feed item are captured in ResultNotifier and
     * passed unchanged to each FragmentActionListener.
     */
    override fun dispatchResult(fragment: Fragment, requestCode: Int, feedItem: FeedItem?) {
        fragment.activity?.let { ContextCache.dispatchEntries(it, ResultNotifier(fragment, requestCode, feedItem)) }
    }

    override fun reportDot() {
        DotManager.reportTaskExposure()
    }

    /**
     * Decided only by the AB group state in SyriTroConfigManager.
     */
    override fun isCoinEnabled(): Boolean {
        return SyriTroConfigManager.isAbGroupActive()
    }

    /**
     * Writes the AB state that isCoinEnabled reads back through isAbGroupActive.
     */
    override fun setAbTest(abString: String, enabled: Boolean) {
        SyriTroConfigManager.setAbConfig(abString, enabled)
    }

    /**
     * handleData accepts only LoginListener instances, and addListener fires onLogin right away.
     * LogoutNotifier below uses the same listener type but calls onLogout.
     */
    private class LoginNotifier : DataDispatcher<LoginListener> {
        override fun handleData(data: Any): Boolean {
            return data is LoginListener
        }

        override fun addListener(listener: LoginListener) {
            listener.onLogin()
        }
    }

    private class LogoutNotifier : DataDispatcher<LoginListener> {
        override fun handleData(data: Any): Boolean {
            return data is LoginListener
        }

        override fun addListener(listener: LoginListener) {
            listener.onLogout()
        }
    }

    /**
     * Maps the fragment destroy event to onClose on CloseListener entries.
     */
    private class DestroyNotifier : DataDispatcher<CloseListener> {

        override fun handleData(data: Any): Boolean {
            return data is CloseListener
        }

        override fun addListener(listener: CloseListener) {
            listener.onClose()
        }
    }

    /**
     * PauseNotifier and ResumeNotifier share LifecycleListener and differ only in the callback
     * they call.
     */
    private class PauseNotifier : DataDispatcher<LifecycleListener> {

        override fun handleData(data: Any): Boolean {
            return data is LifecycleListener
        }

        override fun addListener(listener: LifecycleListener) {
            listener.onPause()
        }
    }

    private class ResumeNotifier : DataDispatcher<LifecycleListener> {

        override fun handleData(data: Any): Boolean {
            return data is LifecycleListener
        }

        override fun addListener(listener: LifecycleListener) {
            listener.onResume()
        }
    }


    /**
     * Carries the arguments of one dispatchResult call, so every matching listener receives the
     * same values.
     */
    private class ResultNotifier(
        private val fragment: Fragment,
        private val requestCode: Int,
        private val feedItem: FeedItem?
    ) : DataDispatcher<FragmentActionListener> {

        override fun handleData(data: Any): Boolean {
            return data is FragmentActionListener
        }

        override fun addListener(listener: FragmentActionListener) {
            listener.onFragmentAction(fragment, requestCode, feedItem)
        }
    }

}
