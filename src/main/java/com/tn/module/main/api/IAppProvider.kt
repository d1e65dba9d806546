/*
 * Declares the service contract other modules look up through ARouter's IProvider mechanism. It
 * gathers WebView bridging, event and page reporting, dialogs and interstitials, navigation to app
 * screens, video-info bookkeeping, and playback or share launches behind one interface. Only
 * signatures are given, so threading, lifecycle and behaviour depend on the implementing class.
 * Callers rely on these parameter and return types alone.
 */
package com.tn.module.main.api

import android.app.Activity
import android.content.Context
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import app.video.player.AfVideoDataSource
import com.alibaba.android.arouter.facade.template.IProvider
import com.tn.module.main.api.webview.IJsInterface
import com.talriza.chat.base.app.ComeFrom
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.data.count.Event1Min
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import webbridge.WebViewHandler

interface IAppProvider : IProvider {

    fun isInitialized(): Boolean
    fun isAvailable(): Boolean
    fun refresh()
    fun getProvider(context: Context): WebViewHandler
    /**
     * jsInterface is nullable, so implementations must accept binding a WebView with no bridge
     * object.
     */
    fun bindJsInterface(view: WebView, jsInterface: IJsInterface?)
    fun release()
    fun reportEvent(event: Event1Min, async: Boolean)
    fun getEvent(type: Int): Event1Min
    fun getPageEvent(type: Int, pageId: Int): Event1Min
    fun reportVideoAction(page: Int, pageId: Int, info: AfVideoInfo)
    /**
     * The result is nullable, so callers must handle getting no dialog back. The optional listener
     * receives two strings.
     */
    fun createDialog(title: String?, tip: String?, ok: String?, cancel: String?, page: String?, channel: String?, isHorizontal: Boolean, listener: ((String, String) -> Unit)?): DialogFragment?

    fun clearCache()
    fun logEvent(page: Int, pageId: String)
    fun reportPage(page: Int, pageId: String, params: Map<String, String>?)
    fun trackEvent(page: Int, pageId: String, params: Map<String, String>?)
    fun openDuet(context: Context, info: AfDuetInfo)
    /**
     * Takes a FragmentManager, so the caller must be able to show fragments. The Boolean result
     * lets the caller branch on the outcome.
     */
    fun showInterstitial(fragmentManager: FragmentManager, position: Int, hasNext: Boolean, pageId: Int): Boolean
    fun reset()
    fun getCurrentTag(): String
    fun setEnabled(enabled: Boolean)
    /**
     * Both the view and the url are nullable, so implementations must tolerate either being null.
     * The Boolean goes back to the caller.
     */
    fun shouldOverrideUrl(view: WebView?, url: String?): Boolean
    /**
     * The return type is non-null, so callers always get a string back.
     */
    fun buildUrl(url: String): String

    fun openWebPage(activity: Activity, url: String)
    fun openUrl(context: Context, url: String)
    fun addVideoInfo(info: AfVideoInfo)
    fun updateVideoInfo(info: AfVideoInfo)
    fun setLiked(info: AfVideoInfo, liked: Boolean)

    fun checkUpdate(activity: Activity)
    fun preload()
    fun hasNewMessage(): Boolean
    fun setMuted(muted: Boolean)
    fun openTab(activity: Activity, name: Int)
    fun setPageTab(page: Int, tab: Int)
    fun openHome(context: Context)
    fun closeActivity(activity: Activity)
    fun openUserProfile(context: Context, info: AfUserInfo, clickHead: Boolean)
    fun openInvest(context: Context, info: AfInvestInfo)
    /**
     * Takes the Fragment it is created for, which ties the returned AfVideoDataSource to that
     * fragment.
     */
    fun createFragmentHelper(fragment: Fragment): AfVideoDataSource
    fun attachActivity(activity: Activity)
    fun showToast(activity: Activity, tip: String)
    /**
     * Unlike openVideoPlay, every parameter here is nullable, so implementations must cope with a
     * missing context, detail info or source fields.
     */
    fun openMvShare(
        context: Context?,
        mvDetailInfo: MvDetailInfo?,
        sourcePage: String?,
        sourcePageId: String?,
        comeFrom: ComeFrom?
    )

    /**
     * A Lifecycle is also passed alongside the context.
     */
    fun openVideoPlay(
        lifeCycle: Lifecycle,
        context: Context,
        mvDetailInfo: MvDetailInfo,
        sourcePage: String,
        sourcePageId: String,
        comeFrom: ComeFrom
    )

    fun openRecord(context: Context)

}
