/*
 * Runs the in-app upgrade flow: it decides when the update dialog may appear, and it carries out
 * the upgrade by downloading an APK with DownloadManager or by opening a store or browser link.
 * The config field, filled by VersionApi, is the shared state read by the delay, action-count and
 * manual triggers. Every trigger goes through showDialog, which checks the network, count and
 * interval limits kept in UpdateSpStore before calling showUpdateDialog. Each successful automatic
 * show is then recorded back into the store.
 */
package com.transsion.updatesdk

import logging.Logger2
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import androidx.fragment.app.FragmentActivity
import app.toast.ToastUtil2
import app.util.hash.CacheKeyGenerator
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.module.video.api.IPopularProvider
import com.transsion.guidemanager.GuideDispatch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.io.File
import java.util.concurrent.TimeUnit
import com.blankj.utilcode.util.NetworkUtils

object VersionManager {
    private const val TAG = "VersionManager"

    /**
     * The last fetched config. The delay, action and manual triggers do nothing while it is null.
     */
    var config: UpdateConfigBean? = null

    /**
     * Set to true when a download request is enqueued. While it is true, startUpgrade only shows a
     * toast.
     */
    var downloading: Boolean =
        false             //是否正在下载
    /**
     * Wall-clock start of the latest enqueued download, in milliseconds.
     */
    var downloadStartTime = 0L

    /**
     * Starts at 1, so the first onActionTriggered call compares a count of 1 with
     * upgradeTriggerValue.
     */
    private var triggerCount: Int = 1         //触发次数
    /**
     * Once set, nothing in this object clears it, so the action-count trigger fires at most once
     * while the object lives.
     */
    private var autoShown: Boolean = false

    private fun clearDownloadDir(context: Context?) {
        // Deletes every file in the app's external Downloads directory. Does nothing when the
        // context or the directory is missing.
        context?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.listFiles()?.forEach {
            it.delete()
        }
    }

    private fun isMarketUrl(url: String?): Boolean? {
        Logger2.log(TAG, "isMarketUrl, url = $url")
        return url?.run {
            startsWith("https://play.google.com/store/apps/details?id=")
                    || startsWith("market://")
        }
    }

    private fun isShownRecently(days :Int): Boolean {
        val lastShowTime = UpdateSpStore.showTime
        val currentTime = System.currentTimeMillis()
        val diff = currentTime - lastShowTime
        // Days are converted to milliseconds as a Long, so large values don't overflow Int; for
        // example, 3 days gives 259,200,000 ms. While showTime is still 0, the difference is the
        // whole epoch time, so the result is false.
        return diff < days * 24L * 60 * 60 * 1000
    }

    //显示更新弹窗
    /** Returns whether the dialog was shown. */
    private fun showUpdateDialog(bean: UpdateConfigBean, activity: FragmentActivity): Boolean {
        val guideManager = GuideDispatch.getInstance()
        // Backs off while another guide holds GuideDispatch. When this method does show the
        // dialog, it claims GuideDispatch itself through activate().
        if (guideManager.isActive()) {
            Logger2.log(
                TAG,
                "FriendContactPermission dialog or location dialog is show."
            )
            return false
        }
        val popularNavigation =
            ARouter.getInstance().navigation(IPopularProvider::class.java)
        // Also backs off when the provider's current index is 2. Otherwise it switches the tab to
        // index 1 before showing.
        if (popularNavigation.getCurrentIndex() == 2) {
            Logger2.log(
                TAG,
                "not show update dialog,exit other guide"
            )
            return false
        }
        popularNavigation.setTabIndex(1)
        val dialog = UpdateVersionDialog.create()
        val bundle = Bundle()
        // The config reaches UpdateVersionDialog as a Serializable argument under "update_config".
        bundle.putSerializable("update_config", bean)
        dialog.arguments = bundle
        guideManager.activate()
        dialog.show(activity.supportFragmentManager, "update")
        return true
    }

    // 在应用商店打开
    private fun openMarket(context: Context, url: String?) {
        // 直接用隐式跳转的方式在GP上打开
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Looks for a resolving activity in the Play Store package; if one is found, the
            // intent is pinned to it and the method returns. Otherwise it falls back to a plain
            // VIEW intent that any handler may take.
            val list = context.packageManager.queryIntentActivities(intent, 0)
            list.forEach {
                if ("com.android.vending" == it.activityInfo.applicationInfo.packageName) {
                    it.activityInfo.run {
                        intent.setComponent(
                            ComponentName(applicationInfo.packageName, name)
                        )
                        // NEW_TASK is needed because jumpToStore passes the application context,
                        // not an activity.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                        return
                    }
                }
            }
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }.run {
                context.startActivity(this)
            }
        } catch (e: Exception) {
            // Any launch failure, such as no activity for the URI, is printed and swallowed.
            e.printStackTrace()
        }
    }

    // 跳转到浏览器
    // 添加时间戳参数, 防止缓存问题。
    // 如果url中还有参数, 则追加到最后一个参数
    private fun openBrowser(context: Context?, url: String?) {
        url?.let {
            val timeStr = "t=${System.currentTimeMillis()}"
            // Appends a cache-busting t parameter: "/x" becomes "/x?t=…", "/x?p=1" becomes
            // "/x?p=1&t=…", and "/x?p=1&" just gets "t=…" added.
            val realUrl = if (it.contains("?")) {
                if (it.endsWith("&")) {
                    "$it$timeStr"
                } else {
                    "$it&$timeStr"
                }
            } else {
                "$it?$timeStr"
            }
            // The log shows the url without the timestamp.
            Logger2.log(TAG, "toBrowser, url = $url")
            // 使用网页链接的方式在浏览器上打开
            try {
                Intent(Intent.ACTION_VIEW, Uri.parse(realUrl)).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }.run {
                    // With a null context, the launch is silently skipped.
                    context?.startActivity(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun openUrl(context: Context, url: String?) {
        // Unlike openMarket and openBrowser, this launcher sets no NEW_TASK flag, and a launch
        // failure is only printed.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setData(Uri.parse(url))
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun jumpToStore(context: Context?, url: String?) {
        context?.let {
            val real = if (url.isNullOrEmpty()) {
                "market://details?id=${it.packageName}"
            } else {
                url
            }
            if (isMarketUrl(real) == true) {
                openMarket(it.applicationContext, real)
            } else {
                openBrowser(it.applicationContext, real)
            }
        }
    }

    fun startUpgrade(bean: UpdateConfigBean?, context: Context?) {
        // A running download blocks a second one, and the user only sees the tip toast.
        if (downloading) {
            //升级中
            ToastUtil2.showResource(UpdateSdkResources.update_tip)
            return
        }
        // Channel 2 downloads the APK in-app. Because apply returns its receiver, the ?: branch
        // runs only when bean is null or uses another channel; channel 1 then opens
        // upgradeChannelUrl, and any other channel does nothing.
        bean?.takeIf {
            it.upgradeChannel == 2
        }?.apply {
            val apkName = getApkFileName(upgradeChannelUrl)
            val file = File(
                context?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                apkName
            )
            // An existing file whose MD5 matches autoUpgradeMD5 (ignoring case) counts as already
            // downloaded, so nothing is enqueued. A mismatching file is deleted before the new
            // download.
            if (file.exists()) {
                if (com.blankj.utilcode.util.FileUtils.getFileMD5ToString(file)
                        .equals(autoUpgradeMD5, true)) {
                    //已下载
                    return
                } else {
                    //删除旧文件，重新下载
                    file.delete()
                }
            }
            //只保留一份安装包
            clearDownloadDir(context)
            // The as? cast turns a null context or a missing service into null, and the whole
            // download block is then skipped.
            val manager =
                context?.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager

            manager?.apply {
                val uri = Uri.parse(upgradeChannelUrl)
                val request = DownloadManager.Request(uri)
                request.setDestinationInExternalFilesDir(
                    context,
                    Environment.DIRECTORY_DOWNLOADS,
                    apkName
                )
                // Both mobile and Wi-Fi networks are allowed here. The netType Wi-Fi rule only
                // affects showing the dialog.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                request.setTitle(context?.getString(UpdateSdkResources.app_name))
                request.setDescription(context?.getString(UpdateSdkResources.home_apk_downloading))
                this.enqueue(request)
                downloadStartTime = System.currentTimeMillis()
                // downloading is set only after enqueue succeeds, and nothing in this object sets
                // it back to false.
                downloading = true
                ToastUtil2.showResource(UpdateSdkResources.update_tip)
                Logger2.log(TAG, "start download url=$uri")
            }
        } ?: bean?.takeIf {
            it.upgradeChannel == 1
        }?.run {
            context?.let {
                openUrl(it, upgradeChannelUrl)
            }
        }
    }

    fun getDownloadUri(context: Context?, downloadId: Long): String? {
        // Returns the COLUMN_URI of the matching download, or null when no row exists. The use
        // block closes the cursor on both paths.
        val query: DownloadManager.Query = DownloadManager.Query().setFilterById(downloadId)
        var cursor =
            (context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).query(query)
        cursor.use {
            if (it.moveToFirst()) {
                return it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI))
            }
        }
        return null
    }

    fun showDialog(bean: UpdateConfigBean?, isSetting: Boolean) {
        bean?:return
        val activity = com.blankj.utilcode.util.ActivityUtils.getTopActivity()?:return
        // A FragmentActivity is required because the dialog is shown through its
        // supportFragmentManager.
        if(activity !is FragmentActivity ){
            return
        }
        // The manual check bypasses the network, count and interval limits and doesn't update the
        // counters.
        if(isSetting){
            showUpdateDialog(bean, activity)
            return
        }
        // With netType 2, automatic shows require a Wi-Fi connection.
        if(bean.netType == 2){
            if(!NetworkUtils.isWifiConnected()){
                return
            }
        }
        val popupCount = UpdateSpStore.popupCount
        val showCount = UpdateSpStore.showCount
        // A popupCount of 0 or less, like the default -1, means no cap. With a cap of 3, shows at
        // counts 0, 1 and 2 pass, and the fourth call returns here.
        if(popupCount > 0 ){
            if(showCount <  popupCount){
            }else{
                return
            }
        }

        val intervalTime = UpdateSpStore.popupIntervalTime
        // An interval of N days blocks until N days have passed since the last show. A value of 0
        // or -1 means no wait.
        if(intervalTime > 0 ){
            if(!isShownRecently(intervalTime)){
            }else{
                return
            }
        }

        // The counters advance only when showUpdateDialog reports that the dialog was actually
        // shown.
        if (showUpdateDialog(bean, activity)) {
            UpdateSpStore.showCount = showCount+1
            UpdateSpStore.showTime = System.currentTimeMillis()
        }
    }

    //延迟弹窗
    fun showDialogByDelayTime(){
        // Acts only when the cached config uses trigger 2. The wait is upgradeTriggerValue minus 3
        // seconds: a value of 10 waits 7 s, while 3 or less shows at once.
        config?.takeIf {
            it.upgradeTrigger == 2
        }?.let { updateConfig ->
            if(updateConfig.upgradeTriggerValue <= 3){
                showDialog(updateConfig,false)
            }else{
                Observable.timer(updateConfig.upgradeTriggerValue.toLong() - 3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        Logger2.log(TAG, "$it 秒倒计时结束")
                        showDialog(updateConfig,false)
                    }
            }
        }
    }

    //操作次数弹窗
    fun onActionTriggered(){
        config?.let { updateConfig ->
            if (updateConfig.upgradeTrigger == 1) {
                // Fires once, when the call count reaches upgradeTriggerValue. With a value of 5,
                // the fifth call shows the dialog, because triggerCount starts at 1 and is
                // compared before it is incremented.
                if(triggerCount >= updateConfig.upgradeTriggerValue && !autoShown){
                    autoShown = true
                    showDialog(updateConfig,false)
                }
            }
        }
        // Counts every call, even when there is no config or the config uses another trigger.
        triggerCount++
    }

    //手动检测更新
    fun showSettingDialog(){
        // Does nothing if no config has been fetched yet.
        config?.let {
            showDialog(it,true)
        }
    }

    fun getApkFileName(url:String):String{
        // startUpgrade uses this name for both the existing-file check and the download
        // destination, so the two stay consistent for the same URL.
        return "${CacheKeyGenerator.generate(url)}.apk"
    }

}
