/*
 * Decides how a pushed message reaches the user and reports which way was taken. openPushPopup
 * keeps the caller's context weakly, along with its result callback. showPushFloat then either
 * loads the cover with Glide and opens the float page, reporting "0", or posts a system
 * notification instead, reporting "1". The notification is used when the app is in the foreground,
 * when a float was already shown today, or when the image fails to load. The show time kept under
 * sp_push_show_time links one call to the next, and the shared instance also forwards each
 * EventBus DotEvent type to the same callback.
 */
package app.pushfloat

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.PowerManager
import android.os.SystemClock
import android.text.TextUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.melvirex.sdk.model.PushGroup
import com.melvirex.sdk.notification.NewStyleNotificationUtil
import com.talriza.chat.data.bean.NotificationStat
import com.talriza.chat.message.PushMsgShowHelper
import com.talriza.chat.net.R
import com.talriza.chat.ui.activity.pushfloat.ScreenActionReceiver
import com.talriza.chat.utils.CommonUtils
import de.greenrobot.event.EventBus
import logging.Logger2
import notification.PushNotification
import report.DotEvent
import report.PushResultCallback
import java.lang.ref.WeakReference

class PushFloatController {

    private val tag = "PushFloatController"

    /**
     * Set by openPushPopup; outcomes are reported to it as codes, and it stays set for later
     * DotEvents until release.
     */
    private var dotReporter: PushResultCallback? = null
    /**
     * Weak, so the controller does not keep the caller's context alive. Once it is cleared, the
     * float and the notification are skipped, though showFallbackFloat still reports "1".
     */
    private var contextRef: WeakReference<Context>? = null
    private var screenReceiver: ScreenActionReceiver? = null

    init {
        // Registration happens once, when the shared instance is built; after release the same
        // instance stays in use but no longer receives DotEvents.
        EventBus.getDefault().register(this)
    }

    companion object {

        private var instance: PushFloatController = SingletonHolder.controller

        fun getInstance(): PushFloatController {
            return instance
        }
    }

    private object SingletonHolder {
        val controller: PushFloatController = PushFloatController()
    }

    fun release() {
        EventBus.getDefault().unregister(this)
        screenReceiver?.unregister()
        screenReceiver = null
        dotReporter = null
        contextRef = null
    }

    fun showPushFloat(data: Map<String, String>) {

        val images = data["image_list"]
        // Only the first comma-separated entry is used: "a.jpg,b.jpg" gives "a.jpg"; with no
        // image_list the cover is null.
        val cover = images?.split(",")?.get(0)
        if (shouldShowPushFloat()) {
            // With the context gone this branch does nothing and reports nothing. Otherwise the
            // bitmap gets corners rounded with a 5-pixel radius, and the load gives up after 10
            // seconds.
            contextRef?.get()?.let { context ->
                Glide
                    .with(context)
                    .asBitmap()
                    .load(cover)
                    .transform(RoundedCorners(5))
                    .timeout(10000) // timeout a request
                    .into(object : CustomTarget<Bitmap>() {
                        // A failed or timed-out load still reaches the user, as a notification
                        // reported with "1".
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            showFallbackFloat(data)
                        }

                        // The show time is written only here, on success, so failed loads do not
                        // count against the once-a-day limit checked in shouldShowPushFloat.
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {

                            // save current time
                            SPUtils.getInstance()
                                .put("sp_push_show_time", System.currentTimeMillis())

                            PushFloatActivity2.showPushFloat(context, data, cover, resource)

                            val reporter = dotReporter
                            reporter?.onSuccess("0")
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {

                        }
                    })
            }
        } else {
            showFallbackFloat(data)
        }

    }

    /**
     * Shows the push as a system notification instead of the float
     */
    fun showFallbackFloat(data: Map<String, String>) {
        showFloatNotification(
            data["deeplink"], data["title"], data["desc"],
            data["style"]
        )
        val reporter = dotReporter
        reporter?.onSuccess("1")
    }

    /**
     * show a System Notification
     */
    private fun showFloatNotification(deepLink: String?,
                                      title: String?, body: String?, style: String?) {
        contextRef?.get()?.let {
            val channelId = "lannetro_persist_popular"
            val bn = PushNotification.NotificationBuilder(it)
                .setChannelId(channelId)
            val pi = buildPendingIntent(it, deepLink, style)
            // Auto-cancel removes the notification when it is tapped; tapping opens the deep link
            // or the app.
            bn.setContentIntent(pi)
                .setSmallIcon(R.drawable.ic_logo_black)
                .setTitle(title)
                .setContent(body)
                .setGroup(PushGroup.CMS.key)
                .setAutoCancel(true)
                .setNotifyId(12408)
                .build()
                .show(it)
        }
    }

    private fun buildPendingIntent(context: Context, deepLink: String?, style: String?): PendingIntent {
        val uri = if (deepLink.isNullOrEmpty()) null
            else Uri.parse(deepLink).buildUpon().appendQueryParameter("style", style).build()
        Logger2.log(tag, "deeplink uri=$uri")
        // Without a uri, the app's launch intent is used, or an empty Intent if the package has
        // none.
        val intent = if (uri != null) Intent(Intent.ACTION_VIEW, uri)
            else context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Uptime in milliseconds, cut to Int, gives each notification its own request code, so its
        // PendingIntent does not match an earlier one built from an equal intent.
        val requestCode = SystemClock.uptimeMillis().toInt()
        return PendingIntent.getActivity(context, requestCode, intent, CommonUtils.getPendingFlag());

    }

    // The float is only used while the app is in the background, judged also by the last show time
    private fun shouldShowPushFloat(): Boolean {
        // With -1 stored, isToday is false, so the first float is allowed.
        val sharedTime = SPUtils.getInstance()
            .getLong("sp_push_show_time")
        // check Whether the application is running in the foreground
        Logger2.log(
            "xp-android",
            "isAppForeground=" + AppUtils.isAppForeground()
        )
        // The float needs the app in the background and no float shown yet today.
        // SPUtils returns -1 when no time is stored yet.
        return !AppUtils.isAppForeground() && !TimeUtils.isToday(sharedTime)
    }

    fun openPushPopup(
        context: Context,
        data: Map<String, String>,
        type: Int,
        source: String,
        isOsType: Boolean,
        callback: PushResultCallback
    ) {
        // Each call replaces the stored context and callback. A Glide load still pending from an
        // earlier call therefore reports to the newest callback.
        contextRef = WeakReference(context)
        dotReporter = callback
        showPushFloat(data)
    }

    /**
     * Wake up Screen and Popup Notification
     */
    fun wakeAndNotify(
        context: Context?,
        source: String,
        isFromPushSdk: Boolean,
        data: Map<String, String>?
    ) {
        // A null context skips the wake lock, but the notification is still attempted.
        context?.let {
            @Suppress("DEPRECATION")
            val wakeLock = (it.getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
                PushFloatController::class.java.getCanonicalName()
            )
            // The timed acquire releases the lock by itself after 5 seconds; the flags turn the
            // screen on if it is off and keep it dimmed.
            wakeLock.acquire(5000L)
        }
        sendPushNotification(context, source, isFromPushSdk, data)
    }

    fun sendPushNotification(
        context: Context?,
        source: String,
        isFromPushSdk: Boolean,
        data: Map<String, String>?
    ) {

        data?.run {

            val mMessageBody = get("desc")
            val mMessageTitle = get("title")
            // OS-style pushes take their cover from os_image_list. The stat records "1" when a
            // cover is present and "0" otherwise.
            val mMessageCoverPic = get(if (PushMsgShowHelper.isOsStyle(data)) "os_image_list" else "image_list")
            var msgId = get("message_id")
            var pushType = get("type")
            var recId = get("recId")
            var recAlg = get("recAlg")
            var mediaId = get("source")
            var fromType = get("from_type")
            var configId = get("config_id")
            // True only when needReceiveLog is exactly "1".
            var isNeedReceiveLog =
                containsKey("needReceiveLog") && "1" == get(
                    "needReceiveLog"
                )
            var displayMode = get("burningNews")
            var fcmMsgType = get("fcmMsgType")

            fromType =
                PushMsgShowHelper.resolveFromType(this, isFromPushSdk, fromType)

            val cliStat = NotificationStat(
                pushType,
                source, msgId, if (TextUtils.isEmpty(mMessageCoverPic)) "0" else "1",
                if (TextUtils.isEmpty(recId)) null else recId,
                recAlg, fromType
            )
            cliStat.video_id = mediaId
            cliStat.extra_1 = configId
            cliStat.notLogReceived = isNeedReceiveLog
            val display = if (displayMode != null) 1 else 0
            // Worked values: burningNews absent gives 0, and "2" gives 2. "abc" fails to parse, so
            // the 1 set first is kept.
            try {
                cliStat.displayMode = display
                cliStat.displayMode = displayMode?.toInt() ?: 0
            } catch (e: Exception) {
            }

            cliStat.prevId = fcmMsgType

            NewStyleNotificationUtil.sendCmsNotification(
                context, mMessageBody, mMessageTitle,
                null, data, source, msgId, cliStat, isFromPushSdk, false, null
            );
        }

    }

    /**
     * EventBus calls this on the main thread for each posted DotEvent. A null type is dropped; any
     * other is forwarded to the current callback, if one is set.
     */
    fun onEventMainThread(dotEvent: DotEvent) {
        val event = dotEvent.type
        event?.let {
            val reporter = dotReporter
            reporter?.onSuccess(it)
        }
    }
}
