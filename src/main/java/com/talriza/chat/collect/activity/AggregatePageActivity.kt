/*
 * Hosts an aggregate page. onCreate gets AggregatePageViewModel, adds the fragment built from the
 * launch intent's extras on a first creation only, and observes the view model's LiveData events.
 * Each event goes to a handler that opens another screen, shares, copies a link, reports or
 * finishes. Sharing uses a lazily built Facebook ShareDialog whose login and share callbacks post
 * the codes 95, 96 and 98 to a main-looper handler, which reports the code and requests a finish.
 * The nullable exitClean flag ties the music-available event to the auto-clean setting, is
 * restored by finish or onDestroy, and is carried across recreation in saved state.
 */
package com.talriza.chat.collect.activity

import kr.AggregatePageInfo
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.talriza.chat.base.app.ComeFrom
import com.talriza.chat.camera.common.videoplay.VideoPlayActivity
import com.talriza.chat.camera.mvcut.preview.MvCutPreviewActivity
import com.talriza.chat.camera.mvlist.MvListActivity
import com.talriza.chat.camera.recorder.fragment.effects.paster.PasterDialogHelper
import com.talriza.chat.collect.fragment.AggregatePageFragment
import com.talriza.chat.collect.viewmodel.AggPresenter
import com.talriza.chat.collect.viewmodel.AggregatePageViewModel
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.eventbusmodel.EventBeanUploadVideo
import com.talriza.chat.me.login.verification.phonecheck.PhoneCheckActivity
import com.talriza.chat.me.setting.settings.SettingsActivity
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager
import com.talriza.chat.message.DeepLinkParser
import com.talriza.chat.message.Router
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.ui.share.ShareHelper
import com.talriza.chat.utils.BackgroundMusicPlayer
import de.greenrobot.event.EventBus
import login3.OneTimeEvent
import kotlin.Pair
import app.base.page.BasePresenterActivity
import app.norvolin.ShareConfig
import navigation.PageRouter
import app.util2.ToastUtils2
import app.util2.AndroidUtils
import java.io.Serializable

open class AggregatePageActivity : BasePresenterActivity<Any, AggPresenter>() {

    /** Callers open the page as AggregatePageActivity.LAUNCHER.start / launch (context or fragment). */
    companion object LAUNCHER {
        /**
         * Extra keys; createFragment reads these same keys back from the launch intent, so
         * launcher and reader stay in step.
         */
        private const val intent_info = "intent_info"
        private const val musiccollectvideo = "musiccollectvideo"
        private const val musiccollectuser = "musiccollectuser"
        /**
         * Bundle key under which onSaveInstanceState stores exitClean and onRestoreInstanceState
         * reads it back.
         */
        private const val KEY_EXIT_CLEAN = "key_exit_clean"

        /**
         * Builds the intent, adds only the non-null extras and starts it through startByContext,
         * which adds FLAG_ACTIVITY_NEW_TASK when the context is not an activity.
         */
        fun startFrom(context: Context, info: Serializable?, musiccollectvideo: String?, musiccollectuser: String?) {
            val intent = Intent(context, AggregatePageActivity::class.java)
            startWithExtras(intent, info, musiccollectvideo, musiccollectuser)
            startByContext(intent, context)
        }

        /**
         * Starts from the fragment itself, so no new-task flag is needed; requireContext throws if
         * the fragment is not attached.
         */
        fun startFromFragment(context: Fragment, info: Serializable?, musiccollectvideo: String?, musiccollectuser: String?) {
            val intent = Intent(context.requireContext(), AggregatePageActivity::class.java)
            startWithExtras(intent, info, musiccollectvideo, musiccollectuser)
            context.startActivity(intent)
        }

        /**
         * start and both launch overloads are aliases: the Context forms go to startFrom and the
         * Fragment forms go to startFromFragment.
         */
        fun start(context: Context, info: Serializable?, musiccollectvideo: String?, musiccollectuser: String?) =
            startFrom(context, info, musiccollectvideo, musiccollectuser)

        fun launch(context: Context, info: Serializable?, musiccollectvideo: String?, musiccollectuser: String?) =
            startFrom(context, info, musiccollectvideo, musiccollectuser)

        fun launch(fragment: Fragment, info: Serializable?, musiccollectvideo: String?, musiccollectuser: String?) =
            startFromFragment(fragment, info, musiccollectvideo, musiccollectuser)

        fun launchFromFragment(fragment: Fragment, info: Serializable?, musiccollectvideo: String?, musiccollectuser: String?) =
            startFromFragment(fragment, info, musiccollectvideo, musiccollectuser)

        private fun startWithExtras(
            intent: Intent,
            info: Serializable?,
            musiccollectvideo: String?,
            musiccollectuser: String?
        ) {
            // With null info only the ids are written, and createFragment reads a null info.
            if (info != null) {
                intent.putExtra(intent_info, info)
            }
            // Null ids are not written, so createFragment's getStringExtra returns null for them.
            musiccollectvideo?.let { intent.putExtra(AggregatePageActivity.musiccollectvideo, it) }
            musiccollectuser?.let { intent.putExtra(AggregatePageActivity.musiccollectuser, it) }
        }

        /**
         * Starting an activity from a context that is not an activity needs
         * FLAG_ACTIVITY_NEW_TASK, so an application or service context falls to the last branch.
         */
        private fun startByContext(intent: Intent, context: Context) {
            if (context is FragmentActivity) {
                context.startActivity(intent)
            } else if ((context as Any) is Fragment) {
                context.startActivity(intent)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Set in onCreate, so it is null before then; every handler reaches it with ?. and does
     * nothing in that case.
     */
    private var viewModel: AggregatePageViewModel? = null
    /**
     * Set by createFragment from the info extra, and createFragment runs only on a first creation.
     * The page-info observer copies the join deeplink and minimum version into it when it is an
     * AfInvestInfo, and handleJoinAction reads them back.
     */
    private var intentInfo: Serializable? = null
    /**
     * Backing field for uiHandler, filled on first use.
     */
    private var cachedUiHandler: Handler? = null

    /**
     * Created together with callbackManager on the first share in getShareDialog; onDestroy
     * unregisters callbacks only when they exist.
     */
    private var shareDialog: ShareDialog? = null

    private var callbackManager: CallbackManager? = null
    private var router: PageRouter? = null
    /**
     * Three states. Null means no decision yet. True means this page turned auto-clean off and
     * must turn it back on when it goes away. False means the music-available value was false, so
     * there is nothing to restore.
     */
    private var exitClean: Boolean? = null
    /**
     * Clears the query and copies every other parameter back, then appends key with value last.
     * For example, x?a=1&b=2 with key a and value 3 gives x?b=2&a=3. A repeated name keeps only
     * its first value, because getQueryParameter returns the first one.
     */
    fun replaceQueryParam(uri: Uri, key: String, value: String): Uri.Builder {
        val originalUri = uri
        val queryParameterNames = originalUri.queryParameterNames
        val builder = originalUri.buildUpon().clearQuery()

        // Rebuild all query parameters except the one we want to replace
        for (queryParameterName in queryParameterNames) {
            if (queryParameterName != key) {
                builder.appendQueryParameter(
                    queryParameterName,
                    originalUri.getQueryParameter(queryParameterName)
                )
            }
        }
        // Add the new query parameter
        builder.appendQueryParameter(key, value)
        return builder
    }
    /**
     * onCreate sets the status bar and the content view itself.
     */
    override fun needsDefaultSetup(): Boolean {
        return false
    }

    override fun initListener(savedInstanceState: Bundle?) {
        // Registering lets onEventMainThread receive EventBeanUploadVideo; finish and onDestroy
        // unregister it.
        EventBus.getDefault().register(this)
    }

    override fun createPresenter(): AggPresenter? {
        return AggPresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    /**
     * Opens settings with the feedback extra only for a true event; null or false does nothing.
     */
    private fun openFeedback(hasSetting: Boolean?) {
        if (hasSetting != null && hasSetting) {
            val intent = Intent(this, SettingsActivity::class.java)
            intent.putExtra("feedback", true)
            startActivity(intent)
        }
    }
    /**
     * Only a true network-check event reruns the view model's login step with this activity.
     */
    private fun handleLoginComplete(complete: Boolean?) {
        if (complete != null && complete) {
            viewModel?.onLoginClick(this)
        }
    }

    /**
     * Returns false and shows nothing when shortUrl is null or empty, so the caller can finish
     * instead. When info or its title is null, the quote and the hashtag fall back to the app_name
     * string. It returns true once the dialog is asked to show, and the outcome arrives later
     * through the callbacks built in getShareDialog.
     */
    private fun shareShortLink(info: AggregatePageInfo?, shortUrl: String?): Boolean {
        if (shortUrl.isNullOrEmpty()) {
            return false
        }
        val title = info?.title ?: getString(com.aliyun.quview.R.string.app_name)
        val desc = info?.title ?: getString(com.aliyun.quview.R.string.app_name)
        val thumb = info?.cover
        val thumbnail = if (thumb.isNullOrEmpty()) null else Uri.parse(thumb)

        val shareContent = ShareLinkContent.Builder()
            .setShareHashtag(ShareHashtag.Builder().setHashtag(desc).build())
            .setQuote(title)
            .setContentUrl(Uri.parse(shortUrl))
            .build()
        val shareDialog = getShareDialog()
        shareDialog?.show(shareContent, ShareDialog.Mode.AUTOMATIC)
        return true
    }

    /**
     * Reads the page info at call time. A missing short link ends the page here; otherwise the
     * share callbacks end it.
     */
    private fun shareOrFinish(activity: AggregatePageActivity, shortUrl: String?) {
        val info = activity.viewModel?.getPageInfo()?.value
        if (!activity.shareShortLink(info, shortUrl)) {
            activity.tryFinish()
        }
    }

    /**
     * The first value is the action code and the second is the short link or id. Only codes 1, 2
     * and 4 are handled; any other code is ignored and the page stays open.
     */
    private fun handleActionResult(actionInfo: Pair<Int, String?>?) {
        if (actionInfo == null) {
            return
        }
        when (actionInfo.first) {
            // 分享
            1 -> shareOrFinish(this, actionInfo.second)
            // 拷贝链接
            2 -> {
                // A null link skips the copy and the toast, but the page still finishes.
                val shortLink  = actionInfo.second
                if (shortLink != null) {
                    ShareHelper.getInstance().copyToClipboard(applicationContext, shortLink)
                    showToast(2131886387)
                }
                tryFinish()
            }
            4 -> {
                // The report is sent only when the page info is an AggregatePageInfo, with the
                // second value and the title; the page finishes either way.
                viewModel?.let { model ->
                    model.getPageInfo().value?.let { info ->
                        (info as? AggregatePageInfo)?.let { info2 ->
                            ShareHelper.getInstance()
                                .report(
                                    this,
                                    actionInfo.second,
                                    info2.title,
                                    32769
                                )
                        }
                    }
                }
                tryFinish()
            }
        }
    }

    /**
     * Chooses a route by the ComeFrom in first. The sticker, MV and MV-cut joins each return after
     * their own branch and need the page info to be an AggregatePageInfo, or nothing opens. Any
     * other source goes to the camera or to a deeplink, depending on whether the launch info
     * carries a join deeplink.
     */
    private fun handleJoinAction(actionInfo: Pair<ComeFrom, AfUploadVideoInfo>?) {
        if (actionInfo == null) {
            return
        }
        val result = actionInfo.second
        val comeFrom = actionInfo.first
        if (ComeFrom.AGG_JOIN_STICKER == comeFrom) {
            viewModel?.let { model ->
                model.getPageInfo().value?.let { info ->
                    (info as? AggregatePageInfo)?.let { info2 ->
                        val sourceType = info2.id
                        getRouter().startCreateVideoWithChartlet(this,
                            "RecordRouter",
                            sourceType as String,
                            null,
                            comeFrom
                        )
                    }
                }
            }
            return
        }
        if (comeFrom == ComeFrom.AGG_JOIN_MV) {
            viewModel?.let { model ->
                model.getPageInfo().value?.let { info ->
                    (info as? AggregatePageInfo)?.let { info2 ->

                        val mv = info2.detail as? MvDetailInfo
                        // With MV detail present the MV plays directly; otherwise the MV list
                        // opens with the uploaded info's mvId.
                        if (mv != null) {
                            VideoPlayActivity.startMv(
                                lifecycle,
                                this,
                                mv,
                                "from_agg",
                                "from_mv_all",
                                comeFrom
                            )
                        } else {
                            MvListActivity.start(
                                this,
                                null, result.mvId,
                                null,
                                comeFrom
                            )
                        }
                    }
                }
            }
            return
        }
        if (comeFrom == ComeFrom.AGG_JOIN_MV_CUT) {
            viewModel?.getPageInfo()?.value?.let {
                (it as? AggregatePageInfo)?.detail?.let {
                   val mv = it as? MvDetailInfo
                    // Without MV detail nothing opens, and the method still returns after this
                    // branch.
                    if (mv != null) {
                        MvCutPreviewActivity.start(
                            this,
                            mv,
                            "from_agg",
                            "from_mv_all",
                            comeFrom
                        )
                    }
                }
            }

            return
        }

        // Both values are null unless the launch info is an AfInvestInfo, whose fields the
        // page-info observer fills in.
        val gotoDeeplink =
            (intentInfo as? AfInvestInfo)?.joinDeeplink
        val minAndroidVersion =
            (intentInfo as? AfInvestInfo)?.minAndroidVersion
        if (gotoDeeplink.isNullOrEmpty()) {
            val tags = result.tag
            // With no tag, plain creation starts with the whole upload info. With a tag, creation
            // starts with the chartlet, passing pasterId and the info.
            if (tags.isNullOrEmpty()) {
                getRouter().startCreateVideo(
                    this,
                    null,
                    actionInfo.second,
                    actionInfo.first
                )
            } else {
                getRouter().startCreateVideoWithChartlet(this,
                    null,
                    result.pasterId,
                    result,
                    actionInfo.first
                )
            }

            setCameraActivity()
        } else {
            try {
                // versionEnable is false only when this version is below minAndroidVersion.
                val versionEnable =
                    AndroidUtils.compareVersion("5.5.4", minAndroidVersion) >= 0
                var deeplinkUri = Uri.parse(gotoDeeplink)
                // When the version is too old, a toast shows. Only a web_page deeplink with one of
                // the two listed pageId values is rewritten to its mapped pageId and still
                // dispatched; any other deeplink returns without dispatching.
                if (!versionEnable) {
                    showToast(2131887140)
                    if ("web_page" == deeplinkUri.getQueryParameter("type")) {
                        val pageId = deeplinkUri.getQueryParameter("pageId")
                        deeplinkUri.queryParameterNames
                        when {
                            "113" == pageId -> {
                                deeplinkUri = replaceQueryParam(deeplinkUri,"pageId","117").build()
                            }
                            "51" == pageId -> {
                                deeplinkUri = replaceQueryParam(deeplinkUri,"pageId","71").build()
                            }
                            else -> return
                        }
                    } else {
                        return
                    }
                }
                // Reached for a supported version or a rewritten web page link, and
                // setCameraActivity follows only a dispatch.
                Router("invest").dispatchMessageDefault(this, DeepLinkParser(deeplinkUri), 0, null)
                setCameraActivity()
            } catch (e: Exception) {
                showToast(2131887140)
            }
        }
    }

    /**
     * Shows a dialog from the resource id in the pair, with its optional text; a null pair does
     * nothing.
     */
    private fun handlePasterAction(pasterInfo: Pair<Int, String?>?) {
        pasterInfo?.let {
            PasterDialogHelper().showDialogByResId(this, it.first, it.second)
        }
    }

    /**
     * Runs from both finish and onDestroy. Clearing exitClean after the first call makes the
     * second call do nothing, so auto-clean is turned back on at most once.
     */
    private fun restoreAutoClean() {
        if (exitClean != null) {
            if (exitClean == true) {
                VsAutoCleanManager.getInstance().setAutoCleanEnabled(true)
            }
            exitClean = null
        }
    }

    private fun openPhoneCheck(needBind: Boolean?) {
        if (needBind != null && needBind) {
            // Opens the phone check for a result under REQUEST_CODE_BIND_PHONE; the result reaches
            // the view model through onActivityResult.
            PhoneCheckActivity.start(this, ShareConfig.REQUEST_CODE_BIND_PHONE,  2)
        }
    }

    private fun handleReload(reload: Boolean?) {
        // A true cancel event reruns the same login step as a true network-check event.
        if (reload != null && reload) {
            viewModel?.onLoginClick(this)
        }
    }

    /**
     * Reads all three extras by the companion's keys and keeps the info in intentInfo. It passes
     * the info, the user id and the video id to the fragment factory, and any missing extra
     * arrives as null.
     */
    private fun createFragment(intent: Intent?): Fragment {
        val extraData = intent?.getSerializableExtra(
            intent_info
        )
        intentInfo = extraData
        val videoId = intent?.getStringExtra(
            musiccollectvideo
        )
        val userId = intent?.getStringExtra(
            musiccollectuser
        )
        return AggregatePageFragment.createFragment(extraData, userId, videoId)
    }

    private fun tryFinish() {
        // Does nothing when the activity is already finishing; otherwise the finish request goes
        // to the view model rather than calling finish here.
        if (!isFinishing) {
            viewModel?.requestFinish()
        }
    }

    /**
     * Built once: the dialog and a single CallbackManager are created together, and that manager
     * carries both the login and the share callbacks. Each outcome becomes a message code posted
     * to uiHandler: 96 with the exception for an error, 98 for a cancel and 95 for a success.
     */
    private fun getShareDialog(): ShareDialog? {
        if (shareDialog == null) {
            shareDialog = ShareDialog(this)
            // onActivityResult forwards to this manager, which is how the SDK delivers results to
            // the callbacks below.
            callbackManager = CallbackManager.Factory.create()
            LoginManager.getInstance().registerCallback(
                callbackManager, object :
                    FacebookCallback<LoginResult> {
                    override fun onError(error: FacebookException) {
                        val msg = Message()
                        msg.what = 96
                        msg.obj = error
                        uiHandler.sendMessage(msg)
                    }

                    override fun onCancel() {
                        uiHandler.sendEmptyMessage(98)
                    }

                    override fun onSuccess(result: LoginResult) {
                        uiHandler.sendEmptyMessage(95)
                    }
                }
            )

            shareDialog?.registerCallback(
                callbackManager!!,
                object :
                    FacebookCallback<Sharer.Result> {
                    override fun onError(error: FacebookException) {
                        val msg = Message()
                        msg.what = 96
                        msg.obj = error
                        uiHandler.sendMessage(msg)
                    }

                    override fun onCancel() {
                        uiHandler.sendEmptyMessage(98)
                    }

                    override fun onSuccess(result: Sharer.Result) {
                        uiHandler.sendEmptyMessage(95)
                    }
                }
            )
        }

        return shareDialog
    }

    /**
     * Built lazily on the main looper and cached in cachedUiHandler, so callbacks posted from any
     * thread are handled on the main thread. Every code reports to the view model and ends in
     * tryFinish; only cancel and error show a toast.
     */
    private val uiHandler: Handler
        get() {
            return cachedUiHandler ?: object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    // A code other than these three falls through without a report or a finish.
                    when (msg.what) {
                        98 -> {
                            viewModel?.reportShareClick(
                                98
                            )
                            showToast(2131886554)
                            tryFinish()
                        }
                        96 -> {
                            viewModel?.reportShareClick(
                                96
                            )
                            showToast(2131887514)
                            tryFinish()
                        }
                        95 -> {
                            viewModel?.reportShareClick(
                                95
                            )
                            tryFinish()
                        }
                    }
                }
            }.also {
                cachedUiHandler = it
            }
        }

    /**
     * Created on first use and reused afterwards.
     */
    private fun getRouter(): PageRouter {
        if (router == null) {
            router = PageRouter()
        }
        return router!!
    }

    /**
     * Acts only while exitClean is unset, so later music events cannot change it. A true value
     * turns auto-clean off and records that it must be restored. Null or false leaves exitClean
     * null, so a later true can still act.
     */
    private fun setAutoCleanEnabled(enable: Boolean?) {
        if (exitClean != null) {
            return
        }
        if (enable != null && enable) {
            exitClean = true
            VsAutoCleanManager.getInstance().setAutoCleanEnabled(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go to the Facebook callback manager first and then to the view model with this
        // activity.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        viewModel?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun exitActivity() {
        // Before the base exit runs, an unset exitClean takes the current music-available value,
        // so restoreAutoClean later has a decision even if no event was seen. A null or
        // non-Boolean value leaves it unset.
        if (exitClean == null) {
            viewModel?.let { model ->
                model.getMusicAvailableEvent().value?.let {
                    (it as? Boolean)?.let {
                        exitClean = it
                    }
                }
            }
        }
        super.exitActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTranslucentStatus(false, true)
        setContentView(2131558496)
        // Scoped to this activity, so the same view model survives configuration changes.
        viewModel = ViewModelProvider(this).get(AggregatePageViewModel::class.java)

        // On recreation the fragment manager restores the fragment, so the fragment is added only
        // on a first creation. commitNow attaches it before the observers are set up.
        if (savedInstanceState == null) {
            val fragment = createFragment(intent)
            supportFragmentManager
                .beginTransaction()
                .replace(com.tornetra.common.R.id.container, fragment)
                .commitNow()
        }
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel?.let { model ->
            model.getBackEvent().observe(this) {
                handleBackCheck(it)
            }
            model.getToastMessage().observe(this) {
                showMessage(it)
            }
            model.getSubscribeEvent().observe(this) {
                openPhoneCheck(it)
            }

            model.getNetworkCheckEvent().observe(this) {
                handleLoginComplete(it)
            }
            model.getFeedbackEvent().observe(this) {
                openFeedback(it)
            }
            model.getMessageEvent().observe(this) {
                handleActionResult(it)
            }
            model.getUploadVideoEvent().observe(this) {
                handleJoinAction(it)
            }
            model.getChartletErrorEvent().observe(this) {
                handlePasterAction(it)
            }
            model.getCancelEvent().observe(this) {
                handleReload(it)
            }
            model.getMusicAvailableEvent().observe(this) {
                setAutoCleanEnabled(it)
            }

            // 拿到 deepLink 信息
            model.getPageInfo().observe(this) {
                // Only an AfInvestInfo launch takes these values, and only when the page detail is
                // also an AfInvestInfo. This is what gives handleJoinAction its joinDeeplink and
                // minAndroidVersion.
                if (intentInfo is AfInvestInfo) {
                    val init = it?.detail
                    if (init is AfInvestInfo) {
                        (intentInfo as AfInvestInfo).joinDeeplink = init.joinDeeplink
                        (intentInfo as AfInvestInfo).minAndroidVersion = init.minAndroidVersion
                    }
                }
            }
        }
    }

    private fun showMessage(info: Pair<String, Int?>?) {
        // A null pair shows nothing.
        if (info != null) {
            val hint = info.first
            val resId = info.second
            if (resId != null) {
                ToastUtils2.getInstance().show(this, hint) // the toast utility has no icon form: resId unused
            } else {
                ToastUtils2.getInstance().show(this, hint)
            }
        }
    }

    private fun handleBackCheck(check: OneTimeEvent<Boolean>?) {
        // OneTimeEvent keeps a LiveData value that is delivered again, such as after rotation,
        // from pressing back twice: back is pressed only when the event is unhandled and consume
        // returns true.
        if (check != null && !check.hasBeenHandled() && check.consume() == true) {
            onBackPressed()
        }
    }

    /**
     * Music release, unregistering and the auto-clean restore run here as well as in onDestroy, so
     * they happen as soon as the page finishes.
     */
    override fun finish() {
        super.finish()
        BackgroundMusicPlayer.getInstance().release()
        EventBus.getDefault().unregister(this)
        restoreAutoClean()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Only a Boolean stored under the key is taken back.
        savedInstanceState.get(KEY_EXIT_CLEAN)?.let {
            if (it is Boolean) {
                exitClean = it
            }
        }
    }

    /**
     * Stores a decided exitClean and then clears it, so restoreAutoClean in this instance's
     * following onDestroy does nothing; the new instance reads the value back from the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        exitClean?.let {
            outState.putBoolean(KEY_EXIT_CLEAN, it)
            exitClean = null
        }
    }

    /**
     * greenrobot EventBus calls this on the main thread because of its onEventMainThread naming.
     * The event is handed on with a null second argument.
     */
    fun onEventMainThread(event: EventBeanUploadVideo?) {
        handleUploadVideo(event, null)
    }

    /**
     * Unregisters the login callback, and the share callback by the dialog's request code, only
     * when the dialog was ever created. The ViewModel outlives a recreation, so it lets go of the
     * dialogs it opened on this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.dismissAllDialogs()
        callbackManager?.let {
            LoginManager.getInstance().unregisterCallback(it)
            shareDialog?.requestCode?.let { requestCode ->
                if (it is CallbackManagerImpl) {
                    it.unregisterCallback(requestCode)
                }
            }
        }
        EventBus.getDefault().unregister(this)
        restoreAutoClean()
    }

    override fun onRestart() {
        super.onRestart()
        // Returning to this page with exitClean unset takes the current music-available value, as
        // exitActivity does.
        if (exitClean == null) {
            viewModel?.let { model ->
                model.getMusicAvailableEvent().value?.let {
                    (it as? Boolean)?.let {
                        exitClean = it
                    }
                }
            }
        }
    }
}
