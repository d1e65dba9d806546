/*
 * Loads an entrance configuration from a remote endpoint, shows a bottom sheet for sharing a video
 * link, and performs the chosen share through Facebook, the clipboard or WhatsApp. Loading sends a
 * GET from a background executor, and ConfigCallback posts the parsed entrance to entranceData and
 * a failure flag to closeSignal. Each sheet button reports an analytics event and posts a (type,
 * url) pair to shareResult. The page observes that pair and passes it back to handleShareResult,
 * which carries out the share and closes the sheet. The Facebook share dialog and its callback
 * manager are created on the first Facebook share, so the hosting activity must forward
 * onActivityResult here; releaseLoopRetry unregisters those callbacks.
 */
package app.share

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.net.HttpUtils
import com.talriza.chat.net.response.SimpleResponse
import com.talriza.chat.ui.share.ShareVideoMentor
import com.talriza.chat.utils.CommonUtils
import app.hosts.HostUrls
import kp.MvStateEvent
import share.ShareEvents
import okhttp3.Response
import app.util2.AndroidUtils
import app.util2.ToastUtils2
import executor.AppExecutors
import app.retry.LoopViewModel

class ShareViewModel : LoopViewModel() {

    companion object Factory {
        /**
         * Only the base URL is stored here, evaluated once when the companion is initialised;
         * loadEntrance appends the page_type query for each request.
         */
        private val configUrl = "${HostUrls.getTestApiHostLegacy()}lannetro/common/config/mv-h5-entrance"
    }

    /**
     * Stays null until a load succeeds, and a failed load leaves the previous value in place;
     * readers trust it only when getStatus() returns 1.
     */
    val entranceData = MutableLiveData<MvStateEvent>()
    /** MvPlayFragment observes the entrance state under this name. */
    val mvState: MutableLiveData<MvStateEvent> get() = entranceData
    /**
     * ConfigCallback posts false only after posting entranceData; every failure path, including a
     * missing network, posts true.
     */
    val closeSignal = MutableLiveData<Boolean>()
    /**
     * Receives the video URL when showShare is given no activity to show the sheet on.
     */
    val errorMessage = MutableLiveData<String>()
    /**
     * Pair of share type and URL: 1 for Facebook, 2 for copy link, 4 for WhatsApp, the same codes
     * handleShareResult switches on.
     */
    val shareResult = MutableLiveData<Pair<Int, String>>()

    /**
     * The names the pages use. VideoPlayActivity and MvListActivity hand a posted URL back through
     * handleShareMessage (= showShare with an activity), so shareMessage is errorMessage. The
     * loading flag is closeSignal: true while the entrance could not be loaded (no network or a
     * failed request), which VideoPlayActivity covers with its loading view until connectivity
     * returns and it calls requestData again; MvListFragment starts watching connectivity on it.
     */
    val shareMessage: MutableLiveData<String> get() = errorMessage
    val loading: MutableLiveData<Boolean> get() = closeSignal
    /**
     * Both loading and loadingState return the same closeSignal object, so observers of either see
     * the same values.
     */
    val loadingState: MutableLiveData<Boolean> get() = closeSignal

    /** The MV play page asks for the share entrance (page_type=1). */
    fun requestData() = loadEntranceForShare()

    /** The MV list asks for the default entrance (page_type=0). */
    fun load() = loadEntranceForDefault()

    /**
     * Delegates to showShare, so a null or empty message is ignored.
     */
    fun handleShareMessage(activity: FragmentActivity, message: String?) = showShare(activity, message)

    /**
     * Only the latest sheet is kept; showShareSheet dismisses any showing one before replacing it.
     */
    private var bottomSheet: Dialog? = null
    /**
     * Created together with shareDialog in getOrCreateShareDialog; while it is null,
     * onActivityResult and releaseLoopRetry do nothing.
     */
    private var callbackManager: CallbackManager? = null
    private var shareDialog: ShareDialog? = null

    fun loadEntranceForShare() {
        loadEntrance(1)
    }

    fun loadEntranceForDefault() {
        loadEntrance(0)
    }

    /**
     * Returns null before the first successful load or when the loaded entrance has a status other
     * than 1.
     */
    fun getShareTemplate(): String? {
        val data = entranceData.getValue()
        return if (data != null && data.getStatus() == 1) data.getTemplate() else null
    }

    /**
     * Without network it posts true to closeSignal at once and sends nothing; otherwise the
     * request is submitted to the executor and the call returns immediately. Example: pageType 1
     * requests configUrl followed by ?page_type=1.
     */
    private fun loadEntrance(pageType: Int) {
        if (!AndroidUtils.isNetworkAvailable()) {
            postResult(true, closeSignal)
            return
        }
        AppExecutors.getInstance().defaultExecutor.submit {
            val url = "$configUrl?page_type=$pageType"
            // The response goes to ConfigCallback, which receives pageType so it can stamp it onto
            // the parsed entrance.
            HttpUtils.getInstance().get(
                url, ConfigCallback(this, pageType),
                HttpUtils.PRIORITY, false, false, null, false, 0
            )
        }
    }

    /**
     * A null or empty URL does nothing at all: no sheet is shown and nothing is posted.
     */
    fun showShare(activity: Activity?, videoUrl: String?) {
        if (videoUrl.isNullOrEmpty()) return
        if (activity != null) {
            showShareSheet(activity, videoUrl)
        } else {
            postResult(videoUrl, errorMessage)
        }
    }

    // Share type: 1 = Facebook, 2 = copy link, 4 = WhatsApp
    fun handleShareResult(activity: FragmentActivity, result: Pair<Int, String>?) {
        // A null pair is ignored.
        result ?: return
        val (type, videoUrl) = result
        when (type) {
            1 -> {
                // When shareLink returns false for a null or empty URL, the sheet is closed at
                // once; after a successful show, the sheet stays open until LoginCallback or
                // ShareCallback dismisses it.
                AppExecutors.getInstance().defaultExecutor.submit {
                    if (!shareLink(activity, videoUrl)) {
                        dismissIfActive(activity)
                    }
                }
            }
            2 -> {
                // A null URL skips the copy and the toast, but the sheet is still dismissed.
                if (videoUrl != null) {
                    ShareVideoMentor.getInstance().copyToClipboard(activity.applicationContext, videoUrl)
                    showToast(activity, R.string.share_copy_success)
                }
                dismissIfActive(activity)
            }
            4 -> {
                // The sheet is dismissed right after the hand-off, without waiting for any result.
                ShareVideoMentor.getInstance().shareTextToWhatsApp(activity, videoUrl, "", 32769)
                dismissIfActive(activity)
            }
        }
    }

    private fun showShareSheet(activity: Activity, videoUrl: String) {
        // Closing the previous sheet first keeps at most one sheet from this view model visible.
        dismissSheet()

        val dialog = BottomSheetDialog(
            activity, R.style.vidmate_video_comment_BottomSheetDialog
        )
        bottomSheet = dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val layoutInflater = LayoutInflater.from(activity)
        // Inflated without a parent; the layout params passed to setContentView make the content
        // span the full width, with height taken from its content.
        val contentView = layoutInflater.inflate(R.layout.sheet_share, null)
        val mlp = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setContentView(contentView, mlp)

        val window = dialog.window
        window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = windowManager.defaultDisplay
        val lp = window?.attributes
        // Setting the window width to the display width makes the sheet fill the screen
        // horizontally.
        lp?.width = display.width
        window?.attributes = lp

        contentView.findViewById<View>(R.id.iv_close).setOnClickListener {
            if (dialog.isShowing) dialog.dismiss()
        }

        // The WhatsApp buttons are shown and wired only when that package is installed; otherwise
        // they are GONE and take no space. Both buttons run the same action.
        if (isAppInstalled("com.whatsapp")) {
            contentView.findViewById<View>(R.id.share_wallpaper_btn_whatsapp).apply {
                visibility = View.VISIBLE
                setOnClickListener { shareToWhatsapp(videoUrl) }
            }
            contentView.findViewById<View>(R.id.share_wallpaper_btn_whatsapp_status).apply {
                visibility = View.VISIBLE
                setOnClickListener { shareToWhatsapp(videoUrl) }
            }
        } else {
            contentView.findViewById<View>(R.id.share_wallpaper_btn_whatsapp).visibility =
                View.GONE
            contentView.findViewById<View>(R.id.share_wallpaper_btn_whatsapp_status).visibility =
                View.GONE
        }

        // Each pair of Facebook and copy views calls the same action, so tapping either view of a
        // pair has the same effect.
        contentView.findViewById<View>(R.id.share_wallpaper_btn_facebook_btn).setOnClickListener {
            shareToFacebook(videoUrl)
        }
        contentView.findViewById<View>(R.id.share_wallpaper_btn_facebook).setOnClickListener {
            shareToFacebook(videoUrl)
        }

        contentView.findViewById<View>(R.id.share_wallpaper_ic_copy_btn).setOnClickListener {
            shareCopyLink(videoUrl)
        }
        contentView.findViewById<View>(R.id.share_wallpaper_btn_copy).setOnClickListener {
            shareCopyLink(videoUrl)
        }

        // If the activity is finishing, the sheet is not shown, but it stays stored in
        // bottomSheet.
        if (!activity.isFinishing) {
            dialog.show()
        }
    }

    /**
     * Each share method reports the event first and then posts the pair; the share itself happens
     * only when an observer calls handleShareResult.
     */
    private fun shareToFacebook(videoUrl: String) {
        reportShareEvent("facebook", videoUrl)
        postResult(Pair(1, videoUrl), shareResult)
    }

    private fun shareToWhatsapp(videoUrl: String) {
        reportShareEvent("whatsapp", videoUrl)
        postResult(Pair(4, videoUrl), shareResult)
    }

    private fun shareCopyLink(videoUrl: String) {
        reportShareEvent("copy_link", videoUrl)
        postResult(Pair(2, videoUrl), shareResult)
    }

    /**
     * Returns false only for a null or empty URL; otherwise it requests the dialog and returns
     * true, and the outcome arrives later through ShareCallback. AUTOMATIC mode leaves it to the
     * Facebook SDK to choose how the share is presented.
     */
    private fun shareLink(activity: FragmentActivity, videoUrl: String?): Boolean {
        if (videoUrl.isNullOrEmpty()) return false
        val content = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(videoUrl))
            .build()
        val dialog = getOrCreateShareDialog(activity)
        dialog?.show(content, ShareDialog.Mode.AUTOMATIC)
        return true
    }

    /**
     * The first call creates the dialog and callback manager and registers LoginCallback and
     * ShareCallback on that manager. Later calls reuse them, so the callbacks keep the activity
     * from the first call.
     */
    private fun getOrCreateShareDialog(activity: FragmentActivity): ShareDialog? {
        if (shareDialog == null) {
            val sd = ShareDialog(activity)
            shareDialog = sd
            val cm = CallbackManager.Factory.create()
            callbackManager = cm
            LoginManager.getInstance().registerCallback(cm, LoginCallback(activity, this))
            sd.registerCallback(cm, ShareCallback(activity, this))
        }
        return shareDialog
    }

    /**
     * The finishing check means the sheet is left alone once its activity is finishing.
     */
    private fun dismissIfActive(activity: FragmentActivity) {
        if (!activity.isFinishing) {
            dismissSheet()
        }
    }

    private fun showToast(activity: FragmentActivity, resId: Int) {
        ToastUtils2.getInstance().show(activity.applicationContext, activity.getString(resId))
    }

    /**
     * The tag is the URL with the entrance template removed, or null when no usable template is
     * loaded.
     */
    private fun reportShareEvent(platform: String, videoUrl: String) {
        val tag = replaceUrlTemplate(videoUrl)
        ShareEvents.reportShare(null, platform, false, tag, null, null, null)
    }

    /**
     * Removes every case-sensitive occurrence of the template; for example, template "abc/" and
     * URL "abc/42" give "42".
     */
    private fun replaceUrlTemplate(videoUrl: String): String? {
        val data = entranceData.getValue()
        if (data == null || data.getStatus() != 1) return null
        val template = data.getTemplate() ?: return null
        return videoUrl.replace(template, "", false)
    }

    private fun isAppInstalled(packageName: String): Boolean {
        return CommonUtils.isPackageInstalled(
            VshowApplication.getInstance().applicationContext, packageName
        )
    }

    /**
     * Can be called at any time; it does nothing when no sheet exists or none is showing, and it
     * keeps the reference after dismissal.
     */
    fun dismissSheet() {
        val dialog = bottomSheet
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Acts only if a Facebook share was ever started. It removes the login callback and, when the
     * manager is a CallbackManagerImpl, the callback registered under the share dialog's request
     * code.
     */
    override fun releaseLoopRetry() {
        callbackManager?.let { cm ->
            LoginManager.getInstance().unregisterCallback(cm)
            shareDialog?.let { sd ->
                sd.requestCode.let { helper ->
                    if (cm is CallbackManagerImpl) {
                        cm.unregisterCallback(helper)
                    }
                }
            }
        }
    }

    /**
     * The hosting activity must forward its results here so that Facebook login and share outcomes
     * reach LoginCallback and ShareCallback.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    class ConfigCallback(
        private val viewModel: ShareViewModel,
        private val pageType: Int
    ) : HttpUtils.HttpCallback<Any>(true) {

        /**
         * Success requires a parsed response with code 0: it stamps the page type, posts the
         * entrance and then false. A null body, an unparsable body or a non-zero code posts true.
         */
        override fun onSuccess(result: String?) {
            super.onSuccess(result)
            if (result != null) {
                val rsp = SimpleResponse.fromJson<MvStateEvent>(result, MvStateEvent::class.java)
                if (rsp != null && rsp.code == 0) {
                    (rsp.data as MvStateEvent?)?.setPageType(pageType)
                    viewModel.postResult(rsp.data, viewModel.entranceData)
                    viewModel.postResult(false, viewModel.closeSignal)
                    return
                }
            }
            viewModel.postResult(true, viewModel.closeSignal)
        }

        /**
         * Any HTTP-level error also marks the entrance as not loaded by posting true.
         */
        override fun onHookError(resp: Response?): Boolean {
            viewModel.postResult(true, viewModel.closeSignal)
            return true
        }
    }

    /**
     * Each outcome switches to the UI thread before showing a toast or closing the sheet; cancel
     * and error show a message first, while success closes the sheet silently.
     */
    class LoginCallback(
        private val activity: FragmentActivity,
        private val viewModel: ShareViewModel
    ) : FacebookCallback<LoginResult> {

        override fun onSuccess(result: LoginResult) {
            activity.runOnUiThread {
                viewModel.dismissIfActive(activity)
            }
        }

        override fun onCancel() {
            activity.runOnUiThread {
                viewModel.showToast(activity, R.string.share_cancel)
                viewModel.dismissIfActive(activity)
            }
        }

        override fun onError(error: FacebookException) {
            activity.runOnUiThread {
                viewModel.showToast(activity, R.string.share_fail)
                viewModel.dismissIfActive(activity)
            }
        }
    }

    /**
     * Handles the share result with the same pattern as LoginCallback: it moves to the UI thread,
     * shows a toast on cancel or error, then dismisses the sheet.
     */
    class ShareCallback(
        private val activity: FragmentActivity,
        private val viewModel: ShareViewModel
    ) : FacebookCallback<Sharer.Result> {

        override fun onSuccess(result: Sharer.Result) {
            activity.runOnUiThread {
                viewModel.dismissIfActive(activity)
            }
        }

        override fun onCancel() {
            activity.runOnUiThread {
                viewModel.showToast(activity, R.string.share_cancel)
                viewModel.dismissIfActive(activity)
            }
        }

        override fun onError(error: FacebookException) {
            activity.runOnUiThread {
                viewModel.showToast(activity, R.string.share_fail)
                viewModel.dismissIfActive(activity)
            }
        }
    }
}
