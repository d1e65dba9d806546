/*
 * Decides how the entry screen proceeds before it opens the main tab screen. onCreate starts
 * request checks, then dispatchLaunch picks a route. A launch that is not the task root, or a
 * shared-video intent, goes straight to the privacy step. Any other launch may first wait for a
 * start ad through AdConfigHelper, with a timeout posted on mainHandler. handlePrivacyAndStart
 * joins every route shown here: it cancels the pending timeout and the listener, then either shows
 * PrivacyDialog or records the privacy status and forwards the launch intent to MainTabActivity
 * via resolveAndLaunch.
 */
package com.talriza.chat.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.tn.lib.afedit.TNKeepAliveManager
import com.talriza.chat.LaunchSharePreferenceUtils
import com.talriza.chat.RequestManager
import com.talriza.chat.base.app.BaseApp
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.message.NotificationIntentHandler
import com.talriza.chat.room.ad.AdConfigHelper
import com.talriza.chat.source.ProcessSourceManager
import com.talriza.chat.ui.notification.NotificationReceiver
import com.talriza.chat.ui.notification.NotificationUtil
import com.talriza.chat.utils.AccountManager
import app.util2.AndroidUtils
import executor.AppExecutors
import app.launch.PrivacyDialog
import logging.Logger
import app.base.page.BasePageActivity
import app.base.page.ComeFromTracker

class LaunchActivity : BasePageActivity(), AdConfigHelper.AdReadyListener {
    /**
     * Bound to the looper of the thread that constructs the activity. It only ever carries the
     * ad-wait timeout, which handlePrivacyAndStart and onDestroy clear with
     * removeCallbacksAndMessages(null).
     */
    private val mainHandler = Handler(Looper.myLooper()!!)

    companion object {
        private const val TAG = "LaunchActivity"

        // Timeout side of the ad wait: it enters the privacy step without finishing, exactly as
        // onAdReady does, and whichever of the two runs first removes the other.
        private fun onAdWaitTimeout(activity: LaunchActivity) {
            Logger.log("AdConfigHelper", "等待时间到")
            activity.handlePrivacyAndStart(false)
        }

        // Runs on a background executor from showNotification and cancels the notification with
        // the given tag and id; it posts nothing.
        private fun postNotification(extraTag: String?, extraId: Int) {
            NotificationUtil.cancelNotificationById(BaseApp.getInstance(), extraTag, extraId)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        // Request checks are started before super.onCreate, so they begin ahead of the base-class
        // setup.
        initRequests()
        super.onCreate(bundle)
        setTranslucentStatus(true, false)
        dispatchLaunch()
    }

    private fun initRequests() {
        RequestManager.getInstance().startChecks()
    }

    private fun getLaunchPackage(): String {
        return AndroidUtils.getLaunchPkg(referrer)
    }

    private fun startAdFlow() {
        waitForAdThenStart()
    }

    //需要等待开屏广告时，注册回调并在超时后直接进入下一步
    private fun waitForAdThenStart() {
        if (AdConfigHelper.getInstance().shouldWaitForStartAd()) {
            //需要等待
            val waitForAdStartInterval = LaunchSharePreferenceUtils.getAndroidWaitForStartInterval()
            Logger.log("AdConfigHelper", "如果准备完成后还没有广告，尝试等待${waitForAdStartInterval} ms 再进首页，这里时间待产品测试后确认最终时间")
            AdConfigHelper.getInstance().setReadyListener(this)
            // The interval is read from preferences again here. For example, with 3000 stored, the
            // privacy step starts 3000 ms later unless onAdReady fires first.
            mainHandler.postDelayed({
                onAdWaitTimeout(this)
            }, LaunchSharePreferenceUtils.getAndroidWaitForStartInterval().toLong())
            AdConfigHelper.getInstance().fetchStartAd(5)
        } else {
            //不需要等待，直接进取下一步策略
            handlePrivacyAndStart(false)
        }
    }

    private fun isFirstInstall(context: Context): Boolean {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val fit = packageInfo.firstInstallTime
        val lut = packageInfo.lastUpdateTime
        // Equal install and update times mean the package has not been updated since install.
        // After any update this returns false, so the first-install dialog branch is skipped.
        return fit == lut
    }

    private fun handlePrivacyAndStart(shouldFinish: Boolean) {
        // Clearing both the timeout and the ad listener here means a second trigger from the race
        // cannot reach this method afterwards.
        mainHandler.removeCallbacksAndMessages(null)
        AdConfigHelper.getInstance().setReadyListener(null)
        // Status values used here: 0 means nothing recorded, -1 means the dialog was shown and
        // must show again, and 2 means continue without a dialog.
        val agreePrivacyStatus = LaunchSharePreferenceUtils.getAgreePrivacy()
        //首次安装且未记录过隐私状态时弹隐私弹窗，并记录-1
        if (isFirstInstall(this) && agreePrivacyStatus == 0) {
            Logger.log(TAG, "首次安装，首次打开，必弹，并记录不同意就会一直弹  agreePrivacyStatus = -1")
            LaunchSharePreferenceUtils.setAgreePrivacy(-1)
            val privacyDialog = PrivacyDialog(this)
            privacyDialog.show()
            // Only the first-install branch reports the dialog variant. The -1 branch below shows
            // the dialog again without reporting, and neither dialog branch finishes or launches
            // anything here.
            reportPrivacyStatus(privacyDialog.variant)
        } else if (agreePrivacyStatus == -1) {
            val privacyDialog = PrivacyDialog(this)
            privacyDialog.show()
            Logger.log(TAG, "非首次打开，首次记录要必弹")
        } else {
            //其它情况记录为2，直接进入下一步
            LaunchSharePreferenceUtils.setAgreePrivacy(2)
            // shouldFinish is true only for a non-root MAIN/LAUNCHER launch; the existing task is
            // kept and this extra entry screen just closes.
            if (shouldFinish) {
                finish()
            } else {
                resolveAndLaunch()
            }
        }
    }

    override fun onAdReady(result: String?) {
        Logger.log("AdConfigHelper", "请求广告回来了：$result")
        handlePrivacyAndStart(false)
    }

    override fun onDestroy() {
        // Mirrors the cleanup in handlePrivacyAndStart, so a pending timeout or ad callback cannot
        // reach a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null)
        AdConfigHelper.getInstance().setReadyListener(null)
        super.onDestroy()
    }

    private fun dispatchLaunch() {
        RequestManager.getInstance().trace(TAG, "checkToStart")
        //非任务栈根部启动
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action) {
                    handlePrivacyAndStart(true)
                    return
                } else {
                    handlePrivacyAndStart(false)
                    return
                }
            }
        }
        //分享视频进入时不等待广告，直接进入下一步
        if (isShareVideoIntent(intent)) {
            handlePrivacyAndStart(false)
            return
        }
        // Only a root launch that is not a shared video reaches the ad wait.
        startAdFlow()
    }

    private fun showNotification(extraTag: String?, extraId: Int) {
        // Id 98 schedules cleanup through NotificationReceiver instead of cancelling a single
        // notification.
        if (extraId == 98) {

            NotificationReceiver.scheduleCleanup(
                applicationContext
            )

        } else {
            // Int.MIN_VALUE is the default launchMainTab uses when the intent has no notification
            // id, so in that case nothing is cancelled.
            if(extraId != Int.MIN_VALUE){
                AppExecutors.getInstance()
                    .getDefaultExecutor()
                    .submit {
                        postNotification(extraTag, extraId)
                    }
            }
        }
    }

    override fun isLogEnabled(): Boolean {
        return false
    }

    private fun isShareVideoIntent(intent: Intent?): Boolean {
        if (intent == null) {
            return false
        }
        val action = intent.action
        val type = intent.type
        var uriStr: String? = null
        if (action == null || type == null) {
            return false
        }
        if (!TextUtils.isEmpty(action)) {
            if (Intent.ACTION_SEND == action) {
                if (!TextUtils.isEmpty(type) && type.startsWith("video/")) {
                    val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    uriStr = uri?.toString()
                }
                // Example: ACTION_SEND with type "video/mp4" and an EXTRA_STREAM uri returns true.
                // The same action with "image/png" leaves uriStr null and returns false.
                return !TextUtils.isEmpty(uriStr)
            }
        }

        return false
    }

    private fun reportPrivacyStatus(variantType: String) {
        //埋点
        val builder = StringBuilder()
        builder.append("[")
        // Builds a one-element JSON array that tags the "Privacy_authority" test with the dialog's
        // variant. The next line wraps it as {"code":0,"data":[...]}.
        builder.append("{\"ab_name\": \"Privacy_authority\", \"ab_group\": \"$variantType\", \"ab_value\": \"0\", \"ab_group_rate\": 0.5, \"ab_status\": 1}")
        builder.append("]")
        var strJson = "{\"code\":0,\"data\":${builder.toString()}}"
        StatisticsManager.reportEvent(100298, strJson, "1")
    }

    fun resolveAndLaunch() {

        TNKeepAliveManager.getInstance().startBatteryOptimization(this)

        val launchPkg = getLaunchPackage()
        // When no target URL is found, referrer stays null and launchMainTab adds no "referrer"
        // extra.
        val deepLinkAndPkg = AndroidUtils.getTargetUrl(intent, launchPkg)
        val referrer = if (deepLinkAndPkg == null) null else Uri.parse(deepLinkAndPkg)
        val sb = StringBuilder()
        sb.append("cls:").append(LaunchActivity::class.java.simpleName)
        sb.append(", threadId:").append(Thread.currentThread().id)
        sb.append(", method:referrer = ").append(referrer?.toString() ?: "")
        sb.append(", launchPkg = ").append(launchPkg)
        sb.append(", deepLinkAndPkg = ").append(deepLinkAndPkg)
        Log.v(TAG, sb.toString())
        launchMainTab(referrer)
    }

    private fun launchMainTab(referrer: Uri?) {
        val mainTabIntent = Intent(this, MainTabActivity::class.java)
        val launchIntent = intent
        NotificationIntentHandler.getInstance().handleLaunch(launchIntent, referrer)
        // Action, type, extras and data are copied so MainTabActivity receives the same launch
        // request. Null action or type are left unset.
        if (launchIntent.action != null) {
            mainTabIntent.action = launchIntent.action
        }
        if (launchIntent.type != null) {
            mainTabIntent.type = launchIntent.type
        }
        mainTabIntent.putExtras(launchIntent)
        val launchIntentData = launchIntent.data
        if (launchIntentData != null) {
            mainTabIntent.data = launchIntentData
        }
        // A missing notification id yields Int.MIN_VALUE, which showNotification treats as nothing
        // to cancel.
        val extraId = launchIntent.getIntExtra("extra_notification_id", Int.MIN_VALUE)
        showNotification(launchIntent.getStringExtra("extra_notification_group_tag"),extraId)
        referrer?.let {
            mainTabIntent.putExtra("referrer", it.toString())
        }
        mainTabIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        ComeFromTracker.addComeFromToIntent(mainTabIntent, logComeFrom())
        AccountManager.getInstance().putBoolean("station_producer_incentive_has_open", true)
        ProcessSourceManager.markStationIncentiveOpened()
        startActivity(mainTabIntent)
        finish()
        // Called after finish and combined with FLAG_ACTIVITY_NO_ANIMATION, it suppresses the
        // transition animation of both screens.
        overridePendingTransition(0, 0)
    }

}
