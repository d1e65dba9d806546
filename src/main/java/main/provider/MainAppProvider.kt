/*
 * Gives other modules, which look it up through ARouter at "/main/provider", one entry point into
 * main-app features: screens to open, analytics, ad tracking, web views and login prompts. It
 * holds no fields, so calls need no set-up order, and init does nothing. Most methods hand off
 * straight to app singletons or start an activity. Others post EventBus events for subscribers to
 * act on. Analytics maps pass through buildLogInfo, which keeps only the userStatus entry, and
 * reportEvent moves sending onto a background executor.
 */
package main.provider

import android.app.Activity
import android.content.Intent
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import app.base.page.PageViewConfig
import app.data.model.ActiveFlag
import app.data.model.FilterState
import app.data.model.HashtagTouchState
import app.data.model.ScrollFlag
import app.data.model.VideoLoadParams
import app.util2.AndroidUtils
import app.util2.AppPrefs
import app.util2.ToastUtils2
import app.video.player.AfVideoDataSource
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.fastjson.JSONObject
import com.tn.module.main.api.IAppProvider
import com.tn.module.main.api.webview.IJsInterface
import com.transsion.updatesdk.VersionManager
import com.talriza.chat.ad.room.AdStreamInfo
import com.talriza.chat.base.app.ComeFrom
import com.talriza.chat.base.log.LogManager
import com.talriza.chat.base.log.LogRecord
import com.talriza.chat.camera.common.videoplay.VideoPlayActivity
import com.talriza.chat.camera.mvcut.preview.MvCutPreviewActivity
import com.talriza.chat.collect.activity.AggregatePageActivity
import com.talriza.chat.collect.activity.InvestDetailActivity
import com.talriza.chat.collect.fragment.info.AggInfo
import com.talriza.chat.config.CommonConfigManager
import com.talriza.chat.data.CacheManager
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.data.count.Event1Min
import com.talriza.chat.eventbusmodel.MeChangeInfo
import com.talriza.chat.friend.contact.provider.FriendContactProvider
import com.talriza.chat.location.LocationManager
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.main.tab.notification.NoticePermanentControl
import com.talriza.chat.me.person.PersonActivity
import com.talriza.chat.net.AdDoubleListVideoRepository
import com.talriza.chat.net.HttpUtils
import com.talriza.chat.net.NearbyVideoRepository
import com.talriza.chat.net.UserVideoRepository
import com.talriza.chat.room.ad.AdConfigHelper
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.ui.share.ShareDialog2
import com.talriza.chat.utils.AppPreferences
import com.talriza.chat.utils.CommonUtils
import com.talriza.chat.utils.RandomUtils
import com.talriza.chat.webview.AlertChromeClient
import com.talriza.chat.webview.JsCallAndroid
import com.talriza.chat.webview.MainWebView
import com.talriza.chat.webview.WebViewInitializer
import de.greenrobot.event.EventBus
import executor.AppExecutors
import effect.license.LicenseLiveStore
import login.LoginLauncher
import util.display.RecordRouter
import webbridge.WebViewHandler
import java.io.Serializable

@Route(path = "/main/provider")
public class MainAppProvider : IAppProvider {

    /**
     * The tag is the logged-in user id kept in AppPreferences.
     */
    public override fun getCurrentTag(): String {
        return AppPreferences.getInstance().getUserId()
    }

    public override fun openMvShare(context: Context?, info: MvDetailInfo?, mvComeFrom: String?, pageFromType: String?, from: ComeFrom?) {
        MvCutPreviewActivity.start(context, info, mvComeFrom, null, ComeFrom.MAIN_POPULAR_MS)
    }

    /**
     * Answers from the special-login flag in AppPrefs, not from anything done in init, which is
     * empty.
     */
    public override fun isInitialized(): Boolean {
        return AppPrefs.getInstance().isSpecialLogin();
    }

    /**
     * The callback, which may be null, is attached before the dialog is returned, so the caller
     * only has to show it.
     */
    public override fun createDialog(title: String?, subtitle: String?, url: String?, desc: String?, image: String?, source: String?, byRefresh: Boolean, callback: ((String, String) -> Unit)?): DialogFragment {
        val dialog: ShareDialog2 = ShareDialog2.newInstance(title, subtitle, url, desc, image, source, byRefresh)
        dialog.setResultCallback(callback)
        return dialog
    }

    /**
     * Logs with no LogRecord; trackEvent is the variant that can carry a userStatus value.
     */
    public override fun logEvent(type: Int, pageName: String) {
        LogManager.logEvent(type, pageName, null)
    }

    public override fun openWebPage(activity: Activity, adPage: String) {
        AdConfigHelper.getInstance().openLinkInActivity(activity, adPage)
    }

    /**
     * Handles the map the same way as trackEvent, but the record goes to StatisticsManager instead
     * of LogManager.
     */
    public override fun reportPage(type: Int, pageName: String, map: Map<String, String>?) {
        StatisticsManager.getInstance().trackEvent(type, pageName, buildLogInfo(map))
    }

    public override fun trackEvent(type: Int, pageName: String, map: Map<String, String>?) {
        LogManager.logEvent(type, pageName, buildLogInfo(map))
    }

    /**
     * Deep-link handling needs an Activity, so a null view, or a view whose context is not an
     * Activity, gives false without calling CommonUtils.
     */
    public override fun shouldOverrideUrl(webView: WebView?, url: String?): Boolean {
        if (webView != null) {
            if (webView.getContext() is Activity) {
                return CommonUtils.handleDeepLink(webView.getContext() as Activity, url)
            }
        }
        return false
    }

    public override fun closeActivity(activity: Activity) {
        // The string resource is looked up by its numeric id and used as a format taking one
        // value, which is filled with RandomUtils.nextRandomInt(3, 10).
        val format: String = activity.getResources().getString(2131887666)
        val message: String = String.format(format, *arrayOf(RandomUtils.nextRandomInt(3, 10)))
        val statusBarHeight: Int = AndroidUtils.getStatusBarHeight(activity)
        // The toast's offset is 80dp in pixels minus the status bar height, e.g. 240 px minus 72
        // px gives 168 px. Nothing here finishes the activity; it only shows this toast.
        ToastUtils2.getInstance().show(activity, message, 3000, 0, AndroidUtils.dpToPxInt(activity, 80) - statusBarHeight)
    }

    public override fun preload() {
        CommonConfigManager.fetchCommonConfig()
    }

    /**
     * Passes null page info; getPageEvent is the variant that attaches a VideoListPageInfo.
     */
    public override fun getEvent(type: Int): Event1Min {
        return StatisticsManager.getInstance().createEventWithPlayerDetail(type, null)
    }

    public override fun bindJsInterface(webView: WebView, jsInterface: IJsInterface?) {
        // The view must be created with a FragmentActivity context; any other context makes this
        // cast throw ClassCastException.
        val activity: FragmentActivity = webView.getContext() as FragmentActivity
        WebViewInitializer.setup(webView)
        val jsCallAndroid: JsCallAndroid = MainJsWebView(activity, webView)
        // jsInterface may be null: then no hook is set.
        jsInterface?.let { jsCallAndroid.setHookJsInterface(it) }
        // The bridge is exposed to page scripts under the name "android", after the optional hook
        // has been set on it.
        webView.addJavascriptInterface(jsCallAndroid, "android")
        webView.setWebChromeClient(AlertChromeClient())
    }

    /**
     * Adds no behavior; it only fixes the super constructor's arguments, passing the activity
     * twice and -1.
     */
    public class MainJsWebView : JsCallAndroid {

        constructor(activity: FragmentActivity, mWebView: WebView) : super(activity, mWebView, activity, -1);
    }

    /**
     * Each call makes a new MainWebView; nothing is cached.
     */
    public override fun getProvider(context: Context): WebViewHandler {
        return MainWebView(context)
    }

    /**
     * Only calls VersionManager.onActionTriggered; no local cache is cleared here.
     */
    public override fun clearCache() {
        VersionManager.onActionTriggered()
    }

    public override fun init(context: Context?) {
    }

    public override fun refresh() {
        AdConfigHelper.getInstance().fetchConfigIfIdle()
    }

    /**
     * Reports the login state from AppPreferences, a different flag from the one isInitialized
     * reads.
     */
    public override fun isAvailable(): Boolean {
        return AppPreferences.getInstance().isLogin()
    }

    public override fun reportEvent(event: Event1Min, isNewUser: Boolean) {
        // Returns at once: the event is handed to the dot executor, and saveEvent sends or queues
        // it on that executor's thread.
        AppExecutors.getInstance().getDotExecutor().execute(Runnable { saveEvent(event, isNewUser) })
    }

    private fun saveEvent(event: Event1Min, isNewUser: Boolean) {
        StatisticsManager.getInstance().sendOrQueue(event, isNewUser)
    }

    /**
     * pageId becomes a VideoListPageInfo, so the event carries the class name VideoListFragment
     * and that id as its page id.
     */
    public override fun getPageEvent(type: Int, pageId: Int): Event1Min {
        return StatisticsManager.getInstance().createEventWithPlayerDetail(type, createPageInfo(pageId))
    }

    private fun createPageInfo(pageId: Int): PageViewConfig {
        return VideoListPageInfo(pageId)
    }

    /**
     * Only MainTabActivity can switch tabs; it is moved to tab index 4, and any other activity is
     * left as it is.
     */
    public override fun checkUpdate(activity: Activity) {
        if (activity is MainTabActivity) {
            activity.switchTab(4)
        }
    }

    public override fun openTab(activity: Activity, tabIndex: Int) {
        // Ignored for any activity other than MainTabActivity. VideoSizeUtils passes how the feed's
        // video fits the screen (2, 3 or 4): the tab bar takes its style, the selected tab stays.
        if (activity is MainTabActivity) {
            activity.selectMainTab(tabIndex)
        }
    }

    public override fun openDuet(context: Context, duetInfo: AfDuetInfo) {
        InvestDetailActivity.openDuetDetail(context, duetInfo)
    }

    public override fun openHome(context: Context) {
        val intent = Intent(context, MainTabActivity::class.java)
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK; an Activity context keeps its own task.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    public override fun openRecord(context: Context) {
        RecordRouter.openRecordRouter(context)
    }

    /**
     * Subscribers receive an ActiveFlag carrying isMuted; no player is touched directly.
     */
    public override fun setMuted(isMuted: Boolean) {
        EventBus.getDefault().post(ActiveFlag(isMuted))
    }

    public override fun reportVideoAction(actionType: Int, targetPageType: Int, videoInfo: AfVideoInfo) {
        // Only action types 1, 2 and 3 post a VideoLoadParams; others do nothing. E.g. actionType
        // 1 with targetPageType 7 posts (7, 2, videoInfo.charletImage, 2, videoInfo). Types 2 and
        // 3 pass an empty image string, with 2 and 3, or 3 and 4, in the second and fourth
        // positions.
        when (actionType) {
                1 -> {
                    val event: VideoLoadParams = VideoLoadParams(targetPageType, 2, videoInfo.charletImage, 2, videoInfo)
                    EventBus.getDefault().post(event)
                }
                3 -> {
                    val event: VideoLoadParams = VideoLoadParams(targetPageType, 3, "", 4, videoInfo)
                    EventBus.getDefault().post(event)
                }
                2 -> {
                    val event: VideoLoadParams = VideoLoadParams(targetPageType, 2, "", 3, videoInfo)
                    EventBus.getDefault().post(event)
                }
        }
    }

    /**
     * Fires each impression tracker URL through AdConfigHelper. A video without adStreamInfo, or
     * whose impTrackers is null, returns with no request, and an empty list sends none.
     */
    public override fun addVideoInfo(videoInfo: AfVideoInfo) {
        val adInfo: AdStreamInfo? = videoInfo.adStreamInfo
        if (adInfo == null) {
            return
        }
        for (i in adInfo.impTrackers ?: return) {
            AdConfigHelper.getInstance().requestUrl(i)
        }
    }

    /**
     * Works like addVideoInfo but walks clickTrackers, so it sends the click tracking requests.
     */
    public override fun updateVideoInfo(videoInfo: AfVideoInfo) {
        val adInfo: AdStreamInfo? = videoInfo.adStreamInfo
        if (adInfo == null) {
            return
        }
        for (i in adInfo.clickTrackers ?: return) {
            AdConfigHelper.getInstance().requestUrl(i)
        }
    }

    /**
     * Both this and attachActivity hand off to LoginLauncher.startLikeLoginIfOnline. This one
     * passes the caller's fromType, while attachActivity always passes "video_follow".
     */
    public override fun showToast(activity: Activity, fromType: String) {
        LoginLauncher.startLikeLoginIfOnline(activity, fromType)
    }

    public override fun attachActivity(activity: Activity) {
        LoginLauncher.startLikeLoginIfOnline(activity, "video_follow")
    }

    public override fun buildUrl(originalUrl: String): String {
        // Starts empty, so a missing HttpUtils instance or a null host from getRightHost yields ""
        // rather than null or the original URL.
        var url : String =  "";
        HttpUtils.getInstance()?.getRightHost(originalUrl, 4)?.let {
            url = it
        }
        return url
    }

    public override fun setPageTab(type: Int, targetPageType: Int) {
        LocationManager.getInstance().onPageViewed(type, targetPageType)
    }

    public override fun setLiked(videoInfo: AfVideoInfo, newLikedState: Boolean) {
        // The cached follow flag (1 liked, 0 not) is written before the try block, so it stays set
        // even if building or posting the MeChangeInfo throws.
        CacheManager.getInstance().setFollowFlag(videoInfo.vid, if (newLikedState) 1 else 0)
        try {
            // userId and the request's reqType (1 follow, 0 unfollow) go into the JSON; the user
            // info is set on the parsed object afterwards.
            val jsonObject: JSONObject = JSONObject()
            jsonObject.put("userId", videoInfo.userId)
            jsonObject.put("reqType", if (newLikedState) 1 else 0)
            val changes: MeChangeInfo = MeChangeInfo.fromJson(jsonObject.toJSONString())
            changes.setUserInfo(videoInfo.mUserinfo)
            EventBus.getDefault().post(changes)
        } catch (e: Exception) {
            // Failures are only printed: the caller is not told and no event is posted.
            e.printStackTrace()
        }
    }

    public override fun showInterstitial(fragmentManager: FragmentManager, position: Int, hasNext: Boolean, pageId: Int): Boolean {
        return FriendContactProvider.getInstance().showPermissionDialog(fragmentManager, position, hasNext, pageId);
    }

    /**
     * Answers from LicenseLiveStore's licensed state.
     */
    public override fun hasNewMessage(): Boolean {
        return LicenseLiveStore.getInstance().isLicensed()
    }

    public override fun openUserProfile(context: Context, user: AfUserInfo, byRecommend: Boolean) {
        PersonActivity.startPersonPage(context, user, byRecommend)
    }

    /**
     * Posts FilterState(true); subscribers decide what is released.
     */
    public override fun release() {
        EventBus.getDefault().post(FilterState(true))
    }

    /**
     * Posts a ScrollFlag, then calls NoticePermanentControl.statisticsDayPV.
     */
    public override fun reset() {
        EventBus.getDefault().post(ScrollFlag())
        NoticePermanentControl.getInstance().statisticsDayPV()
    }

    /**
     * Forwards enable as a HashtagTouchState event.
     */
    public override fun setEnabled(enable: Boolean) {
        EventBus.getDefault().post(HashtagTouchState(enable))
    }

    public override fun openInvest(context: Context, webInvestInfo: AfInvestInfo) {
        InvestDetailActivity.openInvestDetail(context, webInvestInfo)
    }

    public override fun openVideoPlay(lifecycle: Lifecycle, context: Context, mvInfo: MvDetailInfo, mvComeFrom: String, pageFromType: String, logComeFrom: ComeFrom) {
        VideoPlayActivity.startMv(lifecycle, context, mvInfo, mvComeFrom, null, ComeFrom.RECORD_SAME_MV)
    }

    /**
     * Chooses the video repository from the fragment's "source_for_videos" argument. The nearby
     * source gets NearbyVideoRepository and the ad-double source gets AdDoubleListVideoRepository.
     * Anything else, including missing arguments, gets UserVideoRepository.
     */
    public override fun createFragmentHelper(fragment: Fragment): AfVideoDataSource {
        var videoSource: String? = null
        var resourceVideo: Serializable? = null
        var vid: String = ""
        val arg: Bundle? = fragment.arguments
        if (arg != null) {
            videoSource = arg.getString("source_for_videos")
        } else {
            videoSource = null
        }
        // TextUtils.equals accepts null, so with no arguments videoSource is null, this test is
        // false and the user repository is returned.
        if (TextUtils.equals(videoSource, "nearby_video_source")) {
            val args = fragment.arguments
            if (args != null) {
                resourceVideo = args.getSerializable("resourecebvideo")
            } else {
                resourceVideo = null
            }
            // The nearby repository is seeded with the vid of the AfVideoInfo stored under
            // "resourecebvideo"; a missing value, or one of another type, gives "".
            if (resourceVideo is AfVideoInfo) {
                vid = resourceVideo.vid
            } else {
                vid = ""
            }
            return NearbyVideoRepository(fragment, vid)
        } else if (videoSource != null && TextUtils.equals(videoSource, "catagroy_video_ad_doubule_ad_source")) {
            return AdDoubleListVideoRepository(fragment)
        }
        return UserVideoRepository(fragment)
    }


    public override fun openUrl(context: Context, aggId: String) {
        // AggInfo is built with 5 as its first argument and the given aggId; the two trailing
        // launcher arguments are null.
        AggregatePageActivity.LAUNCHER.start(context, AggInfo(5, aggId), null, null)
    }

    /**
     * Page descriptor for getPageEvent: the class name is always VideoListFragment, the page id is
     * the wrapped number, and page views are always enabled.
     */
    internal class VideoListPageInfo : PageViewConfig {

        private var videoType: Int

        constructor(videoType: Int) {
            this.videoType = videoType
        }


        override fun getClsName(): String {
            return "VideoListFragment"
        }

        override fun getPageId(): Int {
            return this.videoType
        }
        override fun pvEnable(): Boolean {
            return true
        }
    }

    /**
     * Only the userStatus entry is kept, copied into extraC, and other keys are dropped. A null
     * map, or one without userStatus, gives null, so the event is logged with no record. E.g.
     * {userStatus=new, tab=home} yields a record whose extraC is "new".
     */
    private fun buildLogInfo(map: Map<String, String>?): LogRecord? {
        if (map != null) {
            val userStatus: String? = map.get("userStatus")
            if (userStatus != null) {
                val logRecord = LogRecord()
                logRecord.extraC = userStatus
                return logRecord
            }
        }
        return null
    }
}
