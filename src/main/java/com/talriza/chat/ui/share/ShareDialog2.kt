/*
 * Bottom sheet that lets the user share a text link to Facebook, Instagram or WhatsApp, copy it,
 * or open the system chooser, and then reports the outcome. newInstance packs the inputs into
 * arguments, and onViewCreated reads them, wires the buttons and registers shareLauncher. onClick
 * builds an ACTION_SEND intent through buildShareIntent and hands it to launchShareIntent. A
 * launched intent comes back through resultLauncher, which dismisses and maps the result to a
 * code, while a missing app or the copy path reports at once. launchedExternal, set on each click,
 * and leaveTime, set in onStop and cleared in onResume, decide how a returning result is judged.
 */
package com.talriza.chat.ui.share

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import app.base.page.BaseDialogFragment
import com.tn.lib.widget.toast.core.ToastController
import com.talriza.chat.R
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.utils.CommonUtils
import com.tn.incentives.hide
import logging.Logger2
import app.util2.AndroidUtils
import app.util2.ToastUtils2

/**
 * Share dialog offering Facebook, Instagram, WhatsApp, copy link and the system share chooser.
 * The outcome is reported through the result callback as "1" (shared), "0" (failed) or "-1" (unknown/cancelled).
 * */
class ShareDialog2 : BaseDialogFragment(), View.OnClickListener {

    /**
     * Read from arguments; onlyApp hides the copy-link button, and extraData goes into every share
     * event as extra_2.
     */
    private var sourceName: String? = null
    private var extraData: String? = null
    private var pageId: String? = null
    private var onlyApp = false

    /**
     * Registered in onViewCreated; it stays null when a restored dialog is dismissed early, so
     * launchShareIntent then launches nothing.
     */
    private var shareLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Receives the callback argument string and a result code; it is kept only in this field, not
     * in arguments, so a recreated dialog has none.
     */
    private var resultCallback: ((String, String) -> Unit)? = null
    /**
     * True only for the Facebook and WhatsApp clicks; then the activity result code decides the
     * outcome instead of the time spent away.
     */
    private var launchedExternal = false
    /**
     * elapsedRealtime at which the whole app went to the background, or 0 if it has not left since
     * the last onResume.
     */
    private var leaveTime: Long = 0

    private val TAG = "SampleShareDialog"

    private var title = ""
    private var text = ""
    private var callback = ""
    /**
     * Runs when the launched share activity returns; it always dismisses first, then reports
     * through resultCallback with the callback string.
     */
    private val resultLauncher = ActivityResultCallback<ActivityResult> { result ->
        dismiss()
        try {
            // For Instagram and the chooser, resultCode is ignored: leaving at 10000 ms and
            // returning at 11200 ms gives 1200 < 1500, so "-1"; returning at 12000 ms gives "1"; a
            // leaveTime of 0 always gives "-1".
            val type = if (launchedExternal) {
                // RESULT_OK gives "1", RESULT_CANCELED gives "-1", and any other code gives "0".
                when (result.resultCode) {
                    Activity.RESULT_OK -> "1"
                    Activity.RESULT_CANCELED -> "-1"
                    else -> "0"
                }
            } else {
                // Returning too quickly after leaving the app is not counted as a share
                if (leaveTime == 0L || SystemClock.elapsedRealtime() - leaveTime < 1500L) {
                    Logger2.INSTANCE.log(TAG, "操作太快了 leaveLannetroTime:$leaveTime")
                    "-1"
                } else {
                    "1"
                }
            }
            Logger2.INSTANCE.log(TAG, "shareResultActivityResultCallback:$type  ----  ${result.resultCode}")
            resultCallback?.invoke(callback, type)
        } catch (e: Exception) {
        }
    }

    /**
     * Returns a plain-text ACTION_SEND intent carrying link, pinned to packageName when one is
     * given; it returns null only when a named package is not installed, so a null package always
     * yields an intent.
     */
    private fun buildShareIntent(context: Context, link: String, packageName: String?): Intent? {
        //Some users might not have these app installed
        if (packageName != null && !CommonUtils.isPackageInstalled(context, packageName)) return null
        return Intent(Intent.ACTION_SEND).also {
            it.type = "text/plain"
            it.putExtra(Intent.EXTRA_TEXT, link)
            packageName?.let { pkg -> it.setPackage(pkg) }
        }
    }

    /**
     * A non-null intent goes to shareLauncher, and its result later reaches resultLauncher. A null
     * intent reports at once and dismisses: toastTextRes 0 means success ("1", used by copy link);
     * otherwise the message is shown and "0" is reported.
     */
    private fun launchShareIntent(intent: Intent?, @StringRes toastTextRes: Int) {
        if (intent != null) {
            shareLauncher?.launch(intent)
        } else {
            if (toastTextRes == 0) {
                resultCallback?.invoke(callback, "1")
            } else {
                ToastUtils2.getInstance().show(activity, getString(toastTextRes))
                resultCallback?.invoke(callback, "0")
            }
            dismiss()
        }
    }

    /**
     * Sends event type 100340 with the given item_id, extra_1 fixed at "10" and extraData as
     * extra_2; nothing is sent if the manager or the created event is null.
     */
    private fun reportShareEvent(item_id: String) {
        StatisticsManager.getInstance()?.apply {
            //事件埋点：100340-分享点击
            createEventForType(100340)?.apply {
                this.item_id = item_id
                extra_1 = "10"
                extra_2 = extraData
                reportEvent(this, true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        //事件埋点：100340-分享专场曝光
        reportShareEvent("10")

        // Cleared on each return, so a later result only counts time away measured by the next
        // onStop.
        leaveTime = 0L
    }

    override fun onStart() {
        super.onStart()
        //底部对齐
        dialog?.window?.apply {
            setGravity(Gravity.CENTER)
            // Stretches the window to full screen width; the last gravity set, bottom and
            // horizontally centered, is the one that stays.
            attributes?.width = AndroidUtils.getScreenWidth(requireContext())
            setBackgroundDrawable(null)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            setBackgroundDrawableResource(com.talriza.chat.net.R.color.transparent)
            // No dimming behind the sheet, and a tap outside cancels it.
            setDimAmount(0f)
        }
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onStop() {
        super.onStop()
        // Only a stop caused by the whole app leaving the foreground starts the timer; a stop with
        // the app still in front leaves leaveTime unchanged.
        val inForeground = AndroidUtils.isAppInForeground(requireContext())
        if (!inForeground) {
            leaveTime = SystemClock.elapsedRealtime()
        }
        Logger2.INSTANCE.log(TAG, "onStop:${inForeground}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A restored dialog is dismissed before anything is wired, because resultCallback would be
        // lost across recreation.
        if (savedInstanceState != null) {
            dismiss()
            return
        }
        // Bundle.getString with a default returns the default for a missing key or a null value,
        // so a null title from newInstance leaves title as "".
        arguments?.let {
            title = it.getString(KEY_TITLE, title)
            text = it.getString(KEY_COPY, text)
            sourceName = it.getString(KEY_DOWNLOAD_SOURCE, sourceName)
            callback = it.getString(KEY_DOWNLOAD_CALLBACK, callback)
            extraData = it.getString(KEY_EXTRA_DATA, extraData)
            pageId = it.getString(KEY_PAGE_ID, pageId)
            onlyApp = it.getBoolean(KEY_ONLY_APP, onlyApp)
        }
        view.findViewById<View>(R.id.iv_cancel).setOnClickListener(this)
        view.findViewById<View>(R.id.fb).setOnClickListener(this)
        view.findViewById<TextView>(R.id.wa_business).setOnClickListener(this)
        view.findViewById<TextView>(R.id.share_instagram).setOnClickListener(this)
        view.findViewById<TextView>(R.id.share_copy_link).setOnClickListener(this)
        view.findViewById<TextView>(R.id.other).setOnClickListener(this)

        //Check if we can share Instagram App or not
        try {
            // buildShareIntent already returns null when the package is missing; the query also
            // hides the button when the app is installed but has no activity for the intent.
            val intent =
                requireContext().run { buildShareIntent(this, text, "com.instagram.android") }
            val resolveInfo = intent?.let {
                context?.packageManager?.queryIntentActivities(
                    it,
                    PackageManager.GET_RESOLVED_FILTER or PackageManager.GET_META_DATA
                )
            }
            if (resolveInfo.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.share_instagram).hide()
            }
        } catch (ignore: Exception) {
        }

        if (onlyApp) {
            view.findViewById<TextView>(R.id.share_copy_link).hide()
        }

        // AndroidX requires registration before the fragment reaches STARTED, and onViewCreated
        // runs before onStart.
        shareLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), resultLauncher)
    }

    /**
     * Cancel dismisses without reporting any result. Every other button first clears
     * launchedExternal, logs its own item_id (11 Facebook, 12 Instagram, 13 WhatsApp, 15 copy, 14
     * chooser) and then shares.
     */
    override fun onClick(v: View?) {
        try {
            if (v?.id == R.id.iv_cancel) {
                dismiss()
                return
            }
            launchedExternal = false
            when (v?.id) {
                R.id.fb -> {
                    //事件埋点：100340-分享专场点击
                    reportShareEvent("11")
                    launchedExternal = true
                    val intent = requireContext().run { buildShareIntent(this, text, "com.facebook.katana") }
                    try {
                        // Targets a fixed activity inside the Facebook app; if anything in this
                        // try throws, the component is cleared and the intent is retried with the
                        // package alone. A null intent (app missing) shows the Facebook error and
                        // reports "0".
                        intent?.component = ComponentName(
                            "com.facebook.katana",
                            "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"
                        )
                        launchShareIntent(intent, R.string.home_share_facebook_error)
                    } catch (e: Exception) {
                        //Fall back to the Facebook package without a fixed component
                        intent?.component = null
                        launchShareIntent(intent, R.string.home_share_facebook_error)
                    }
                }
                R.id.share_instagram -> {
                    //事件埋点：100340-分享专场点击
                    reportShareEvent("12")
                    // Leaves launchedExternal false, so the Instagram result is judged by time
                    // away, not by resultCode.
                    requireContext().run { buildShareIntent(this, text, "com.instagram.android") }
                        .run { launchShareIntent(this, R.string.home_share_instagram_error) }
                }
                R.id.wa_business -> {
                    //事件埋点：100340-分享专场点击
                    reportShareEvent("13")
                    // If neither WhatsApp package is installed, the chain yields null and
                    // launchShareIntent shows the WhatsApp error and reports "0".
                    launchedExternal = true
                    //Try to share to WhatsApp
                    (requireContext().run { buildShareIntent(this, text, "com.whatsapp") }
                        //If WhatsApp is not installed, share to WhatsApp Business
                        ?: requireContext().run { buildShareIntent(this, text, "com.whatsapp.w4b") })
                        .run { launchShareIntent(this, R.string.home_share_whatsapp_error) }
                }
                R.id.share_copy_link -> {
                    //事件埋点：100340-分享专场点击
                    reportShareEvent("15")
                    // With empty text nothing is copied, no result is reported and the dialog
                    // stays open.
                    if (TextUtils.isEmpty(text)) return
                    val cp = ClipData.newPlainText("Lannetro", text)
                    val cmb: ClipboardManager? =
                        requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    cmb?.setPrimaryClip(cp)
                    ToastController.show(R.string.cm_link_success)
                    // A null intent with resource 0 reports "1" and dismisses without launching
                    // anything.
                    null.run { launchShareIntent(this, 0) }
                }
                R.id.other -> {
                    //事件埋点：100340-分享专场点击
                    reportShareEvent("14")
                    // With no package the intent is never null, and createChooser wraps it with
                    // title, so this path always launches and its result is timed like
                    // Instagram's.
                    requireContext().run { buildShareIntent(this, text, null) }
                        .run { Intent.createChooser(this, title) }
                        .run { launchShareIntent(this, 0) }
                }
            }
        } catch (e: Exception) {
            // Any failure while building or launching shows a generic error toast; no result is
            // sent from here.
            e.printStackTrace()
            ToastController.show(R.string.tips_link_err)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_share_2, container, false)
    }

    /**
     * Set by the caller after newInstance; without it, outcomes are computed but not delivered.
     */
    fun setResultCallback(callback: ((String, String) -> Unit)?) {
        this.resultCallback = callback
    }

    companion object {
        /**
         * @param title Used as the title of the system share chooser
         * @param text Used as the shared content and the copied link
         * */
        fun newInstance(
            title: String?,
            text: String?,
            source: String?,
            callback: String?,
            extra2: String?,
            pageId: String?,
            onlyApp: Boolean
        ) = ShareDialog2().apply {
            // Every input travels as an argument under the keys below, so onViewCreated can read
            // it back.
            arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_COPY, text)
                putString(KEY_DOWNLOAD_SOURCE, source)
                putString(KEY_DOWNLOAD_CALLBACK, callback)
                putString(KEY_EXTRA_DATA, extra2)
                putString(KEY_PAGE_ID, pageId)
                putBoolean(KEY_ONLY_APP, onlyApp)
            }
        }

        private const val KEY_TITLE = "title"
        private const val KEY_COPY = "text"
        private const val KEY_DOWNLOAD_SOURCE = "source"
        private const val KEY_DOWNLOAD_CALLBACK = "callback"
        private const val KEY_EXTRA_DATA = "extra2"
        private const val KEY_PAGE_ID = "pageId"
        private const val KEY_ONLY_APP = "onlyApp"
    }
}
