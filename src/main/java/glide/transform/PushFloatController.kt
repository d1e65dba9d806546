/*
 * Routes an incoming push payload to one of three displays: a floating overlay queued on a
 * ScreenActionReceiver, a heads-up OS notification built from the payload, or TNPushCentre after
 * briefly waking the screen. handlePush is the entry point and must run first, because it stores
 * the only Context, held weakly, that the other paths read. The overlay path falls back to the
 * notification when overlay permission is missing, when the screen is landscape, or when the
 * timestamp under "sp_push_show_time" is from today. release unregisters the receiver and clears
 * both the receiver and the context.
 */
package glide.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.PowerManager
import app.lifecycle.AppForegroundMonitor
import app.notify2.NotificationChannels
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.tn.module.push.PushDrawable
import com.tn.module.push.TNPushCentre
import com.tn.module.push.bean.MessageBean
import com.tn.module.push.bean.NotificationBean
import com.tn.module.push.bean.OSPushBean
import com.tn.module.push.firebase.FirebasePushHelper
import com.tn.module.push.group.GroupManager
import com.talriza.chat.ui.activity.pushfloat.PushFloatActivity
import com.tn.module.push.pushfloat.ScreenActionReceiver
import com.tn.module.push.utils.ConvertMapUtils
import com.tn.module.push.view.osstyle.SquareImagePushView
import logging.Logger2
import push.notification.PushNotifier
import com.bumptech.glide.request.transition.Transition
import java.lang.ref.WeakReference

/**
 * 决定是否显示悬浮条或者其他PUSH按钮
 */
class PushFloatController {

    /**
     * The companion reads Holder.instance once, so every caller of getInstance shares one
     * controller with its receiver and context state.
     */
    companion object {
        private val instance: PushFloatController = Holder.instance
        internal fun getInstance(): PushFloatController {
            return instance
        }
    }
    private val tag = "PushFloatController"
    /**
     * Weak so the singleton does not keep the Context alive; the methods that read it return or
     * skip their work when it is null.
     */
    private var contextRef: WeakReference<Context>? = null
    /**
     * Created lazily by dispatchToReceiver and reused for every later message until release sets
     * it back to null.
     */
    private var screenReceiver: ScreenActionReceiver? = null

    private object Holder {
        val instance = PushFloatController()
    }

    /**
     * True only when AppForegroundMonitor reports the app as in background and the stored show
     * time is not today; only showFloat uses it.
     */
    private fun canShowFloat(): Boolean {
        val showTime = SPUtils.getInstance().getLong("sp_push_show_time")
        Logger2.log(tag, "canShowFloat:isAppForeground=${AppForegroundMonitor.isBackground()}" )
        return AppForegroundMonitor.isBackground() &&  !TimeUtils.isToday(showTime)
    }

    /**
     * On API 29 and above, with overlay permission the message goes on to registerScreenBroadcast;
     * without it, straight to the notification.
     */
    private fun chooseFloatDisplay(
        powerManager: PowerManager,
        source: String,
        data: Map<String, String>
    ) {
        return if (PermissionUtils.isGrantedDrawOverlays()) {
            registerScreenBroadcast(
                powerManager, source, data
            )
        } else {
            showNotifyPush(
                data
            )
        }
    }

    /**
     * Last gate before queueing an overlay: landscape, or a float already shown today, falls back
     * to showNotifyPush and returns.
     */
    private fun registerScreenBroadcast(
        powerManager: PowerManager,
        source: String,
        data: Map<String, String>
    ) {
        Logger2.log(tag, "registerScreenBroadcast isLandscape=${ScreenUtils.isLandscape()}")
        if (ScreenUtils.isLandscape()) {
            showNotifyPush(
                data
            )
            return
        }
        // The same daily limit that canShowFloat applies, read from the timestamp that showFloat
        // writes once an overlay image is ready.
        if (TimeUtils.isToday(SPUtils.getInstance().getLong("sp_push_show_time"))) {
            Logger2.log(tag, "一天只能显示一次悬浮窗，开始显示普通消息")
            showNotifyPush(
                data
            )
            return
        }
        // powerManager is only logged; the message is queued as type 1 whatever the screen state.
        Logger2.log(tag, "isInteractive=${powerManager.isInteractive()}")
        dispatchToReceiver(1, source, data)
    }

    /**
     * Creates the receiver once, then on each call initializes it with the current context, adds
     * the message and registers it; when the context has been collected nothing is queued, but the
     * receiver object is kept.
     */
    private fun dispatchToReceiver(type: Int, source: String, data: Map<String, String>) {
        if (screenReceiver == null) {
            screenReceiver = ScreenActionReceiver()
        }
        val context = contextRef?.get()
        if (context != null) {
            screenReceiver?.init(context)
            // toMutableMap hands the receiver a new map, so its changes never reach the caller's
            // map.
            screenReceiver?.addMessage(type, source, data.toMutableMap())
            screenReceiver?.register()
        }
    }

    /**
     * Builds a heads-up NotificationBean and passes it, with the payload, to
     * SquareImagePushView.onPushData; title and text come from the MessageBean mapped from data,
     * not from the title and desc arguments.
     */
    private fun showOsNotification(
        data: Map<String, String>,
        deeplink: String?,
        title: String?,
        desc: String?,
        style: String?
    ) {
        // Returns early when the weak context is gone; the later context!! relies on this check.
        if (contextRef?.get() == null) return
        val context = contextRef?.get()
        val builder = SquareImagePushView()
        val osPushBean = OSPushBean(data)
        val osInfoBean = ConvertMapUtils.mapToBean(data, MessageBean::class.java)
        osPushBean.osInfoBean = osInfoBean
        val notificationBean = NotificationBean()
        osPushBean.notificationBean = notificationBean
        val notifier = PushNotifier
        val target = "1"
        notificationBean.contentIntent =
            notifier.createClickIntent(context!!, osPushBean, target, notifier.isSdkEnabled())
        notificationBean.deleteIntent =
            notifier.createDefaultPendingIntent(context, osPushBean)
        notificationBean.smallIcon = PushDrawable.ic_push_logo_black
        val messageGroupBean = osPushBean.messageGroup
        notificationBean.groupKey = messageGroupBean?.groupKey
        notificationBean.groupSummaryId = -1
        notificationBean.contentTitle = osPushBean.osInfoBean.title
        notificationBean.contentText = osPushBean.osInfoBean.desc
        notificationBean.isHeadsUp = true
        notificationBean.notifyId = notifier.getNotifyId(osPushBean)
        notificationBean.channelId =
            NotificationChannels.channelIdFor(
                osPushBean.osInfoBean,
                notifier.isSdkEnabled()
            )
        notificationBean.messageId = osPushBean.osInfoBean.message_id
        notificationBean.groupTag = GroupManager.getInstanceLazy().getCmsGroupAlias().groupTag
        builder.onPushData(context, osPushBean)
    }


    /**
     * Type 1 takes the overlay path, permission-checked on API 29 and above; type 2 wakes the
     * screen and goes to TNPushCentre when the screen is off, otherwise it is queued like any
     * other type. For example, type 2 with the screen on ends in dispatchToReceiver(2, source,
     * data).
     */
    fun handlePush(context: Context, data: Map<String, String>, type: Int, source: String) {
        // Replaces any earlier context, so later paths use the context of the most recent push.
        contextRef = WeakReference(context)
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (type == 1) {
            return if (Build.VERSION.SDK_INT >= 29) {
                chooseFloatDisplay(powerManager, source, data)
            } else {
                handleLegacy(powerManager, source, data)
            }
        }
        if (type == 2) {
            return if (!powerManager.isInteractive()) {
                wakeUpAndHandle(context, source, data)
            } else {
                dispatchToReceiver(type, source, data)
            }
        }
        dispatchToReceiver(type, source, data)
    }

    /**
     * Below API 29 the overlay is queued without checking overlay permission, subject to the same
     * landscape and daily gates.
     */
    private fun handleLegacy(
        powerManager: PowerManager,
        source: String,
        data: Map<String, String>
    ) {
        registerScreenBroadcast(powerManager, source, data )
    }


    /**
     * Until handlePush runs again, the paths that need the context skip their work.
     */
    fun release() {
        screenReceiver?.unregister()
        screenReceiver = null
        contextRef = null
    }

    /**
     * Takes a dim wake lock that turns the screen on and times out after 5000 ms, so it needs no
     * explicit release, then hands the payload to TNPushCentre; with a null context no lock is
     * taken.
     */
    fun wakeUpAndHandle(context: Context?, source: String, data: Map<String, String>?) {
        if (context != null) {
            (context.getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
                PushFloatController::class.java.canonicalName
            ).acquire(5000)
        }
        dispatchToPushCentre(context, source, data)
    }


    /**
     * Returns on null data; otherwise launches TNPushCentre with the full map.
     */
    fun dispatchToPushCentre(context: Context?, source: String, data: Map<String, String>?) {
        if (data == null) return
        val desc = data["desc"]
        val title = data["title"]
        val imagesStr = data[if (FirebasePushHelper.hasOsStyle(data)) "os_image_list" else "image_list"]
        val curvid = data["message_id"]
        val fcmMsgType = data["type"]
        val recId = data["recId"]
        val recAlg = data["recAlg"]
        val videoId = data["source"]
        val dataType = data["from_type"]
        val configId = data["config_id"]
        val receiveDotState = data.containsKey("needReceiveLog")
        val needReceiverLog: Boolean = if (receiveDotState) "1" == data["needReceiveLog"] else false
        val burningVideos = data["burningNews"]
        val fcmMessageType = data["fcmMsgType"]
        TNPushCentre.launch(context!!, data)
    }

    /**
     * Reports dot event 100002 with curvid "0" after the notification attempt, even when
     * showOsNotification returned for lack of a context.
     */
    fun showNotifyPush(data: Map<String, String>) {
        Logger2.log(tag, "showNotifyPush----->")
        showOsNotification(
            data,
            data["deeplink"],
            data["title"],
            data["desc"],
            data["style"]
        )
        PushFloatDotReporter.reportFloatDot(data, 100002, "0")
    }


    /**
     * Shows the overlay activity with a rounded image, or the notification when the float is not
     * allowed or the image fails to load.
     */
    fun showFloat(params: Map<String, String>) {
        // Only the first comma-separated entry is used: "a.jpg,b.jpg" loads "a.jpg", and a missing
        // key gives a null url.
        val urlArray = params["image_list"]?.split(",")
        val url = urlArray?.get(0)
        if (!canShowFloat()) {
            return showNotifyPush(params)
        }
        // Returns with no notification fallback when the context is gone.
        val context = contextRef?.get() ?: return
        Glide.with(context)
            .asBitmap()
            .load(url)
            .transform(RoundedCornersTransform(5))
            .timeout(10000)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                    Logger2.log(tag, "placeholder--------->")
                }

                // Recording the show time only after the image is ready is what makes canShowFloat
                // and registerScreenBroadcast refuse another float on the same day.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    Logger2.log(tag, "onResourceReady--------->")
                    SPUtils.getInstance()
                        .put("sp_push_show_time", System.currentTimeMillis())
                    PushFloatActivity.show(context, params, url, resource)
                    PushFloatDotReporter.reportFloatDot(params, 100002, "0")
                }

                // A failed or timed-out load, with a 10000 ms limit, falls back to the
                // notification, which does not record the show time.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    Logger2.log(tag, "onLoadCleared--------->")
                    showNotifyPush(params)
                }
            })
    }

}
