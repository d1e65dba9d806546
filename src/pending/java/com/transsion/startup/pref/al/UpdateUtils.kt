/*
 * Runs a diff-based app update. checkOrInstallDiffUpdate either shows an install dialog for a
 * package already cached in DiffUpdateConfig, or calls startCheckDiffUpdate. That method sets a
 * listener on the DiffUpdateManager instance and then starts the check. The listener reports each
 * outcome through DiffUpdateReport, stores the installed file path in DiffUpdateConfig, and posts
 * DiffUpdateResultEvent on the application-scope FlowEventBus. The caller's callback gets false
 * when a package is ready or the install route is taken, true on cancel and null on error.
 */
package com.transsion.startup.pref.al

import android.content.Context
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.transsion.baselib.report.launch.RoomAppMMKV
import com.transsion.lib.diffupdate.DiffUpdateListener
import com.transsion.lib.diffupdate.DiffUpdateManager
import com.transsion.lib.diffupdate.DiffUpdateSdk
import com.transsion.lib.diffupdate.RemoteVersionInfo
import com.transsion.lib.diffupdate.download.getFileMD5
import com.transsion.lib.diffupdate.exception.CancelReason
import com.transsion.lib.diffupdate.exception.UpdateException
import com.transsion.lib.diffupdate.exception.UpdateStage
import com.transsion.version.updatediff.DiffUpdateConfig
import com.transsion.version.updatediff.DiffUpdateDialog
import com.transsion.version.updatediff.DiffUpdateReport
import com.transsion.version.updatediff.UpdateConfig
import com.galviza.flow.event.AppScopeVMlProvider
import com.galviza.flow.event.FlowEventBus
import com.galviza.flow.event.sync.event.DiffUpdateResultEvent
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object UpdateUtils {
    /**
     * Shared IO-dispatcher scope used for MD5 hashing in blockUpdate and exposed through
     * currentScope. It is never cancelled in this object.
     */
    private var scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Shows the install dialog when a new package is already cached, otherwise starts a new diff update check.
     */
    fun checkOrInstallDiffUpdate(
        context: Context,
        fromPage: String,
        callback: ((isReadyDiffUpdate: Boolean?) -> Unit)?
    ) {
        // With a cached package, the callback receives false before the install dialog is shown,
        // and no new check starts.
        if (DiffUpdateConfig.hasNewPackageCache()) {
            callback?.invoke(false)
            startInstallProcess(context, fromPage)
        } else {
            startCheckDiffUpdate(context, fromPage, callback)
        }
    }

    fun initUpdateConfig() {
        DiffUpdateSdk.init(
            UpdateConfig(Utils.getApp())
        )
        // Records the running app's version code in MMKV under "version_code" each time the SDK is
        // initialized.
        RoomAppMMKV.getMMKV().putInt("version_code", AppUtils.getAppVersionCode())
    }

    fun isSwitchOn(): Boolean {
        return DiffUpdateConfig.isDiffUpdateSwitchOn()
    }

    fun currentScope() = scope

    fun startCheckDiffUpdate(
        context: Context,
        fromPage: String,
        callback: ((isReadyDiffUpdate: Boolean?) -> Unit)? = null
    ) {
        // Captured by the listener and overwritten on every stage change. It holds only the latest
        // stage, which is sent as finish_info on success, or stays empty if no stage change
        // arrived.
        var stageInfo = ""
        val mDiffUpdateManager = DiffUpdateManager.getInstance()
        mDiffUpdateManager.setDiffUpdateListener(object : DiffUpdateListener {
            override fun blockUpdate(
                remoteVersionInfo: RemoteVersionInfo,
                checkCall: (isCanDiffUpdate: Boolean) -> Unit
            ) {
                // The file is hashed on IO and the answer is delivered on Main. isCanDiffUpdate is
                // true only when a cached path is set, the file exists, and its MD5 equals
                // remoteVersionInfo.md5.
                scope.launch {
                    var isCanDiffUpdate = false
                    val newPackageCachePath = DiffUpdateConfig.getNewPackageCachePath()
                    if (!newPackageCachePath.isNullOrEmpty()) {
                        if (File(newPackageCachePath).exists()) {
                            val cacheMd5 = getFileMD5(File(newPackageCachePath))
                            isCanDiffUpdate = (remoteVersionInfo.md5 == cacheMd5)
                        } else {
                            // A path whose file no longer exists is cleared, so
                            // hasNewPackageCache-style checks do not keep pointing at a missing
                            // file.
                            DiffUpdateConfig.setNewPackageCachePath("")
                        }
                    }
                    withContext(Dispatchers.Main) {
                        checkCall.invoke(isCanDiffUpdate)
                    }
                }
            }

            override fun onUpdateStageChange(stage: UpdateStage) {
                stageInfo = stage.toString()
            }

            override fun onError(exception: UpdateException) {
                // Errors map to a null callback result, distinct from true (cancel) and false
                // (ready).
                callback?.invoke(null)
                DiffUpdateReport.reportUpdateFail(
                    mapOf(
                        "finish_type" to "error",
                        "finish_info" to exception.toString(),
                    )
                )
            }

            override fun onCancel(reason: CancelReason) {
                DiffUpdateReport.reportUpdateFail(
                    mapOf(
                        "abort_type" to "cancel",
                        "abort_reason" to reason.toString(),
                    )
                )
                callback?.invoke(true)
                // The event is posted only for REASON_BLOCK. It carries whether a cached package
                // currently exists, rather than a fixed value.
                if (reason == CancelReason.REASON_BLOCK) {
                    AppScopeVMlProvider.getApplicationScopeViewModel(FlowEventBus::class.java)
                        .postEvent(
                            DiffUpdateResultEvent::class.java.name,
                            DiffUpdateResultEvent(DiffUpdateConfig.hasNewPackageCache()),
                            0L
                        )
                }
            }

            override fun onSuccess(installFile: File) {
                DiffUpdateReport.reportUpdateSuccess(
                    mapOf(
                        "finish_type" to "success",
                        "finish_info" to stageInfo,
                    )
                )
                callback?.invoke(false)
                // Saving the path makes a later checkOrInstallDiffUpdate take the install-dialog
                // branch instead of checking again.
                DiffUpdateConfig.setNewPackageCachePath(installFile.absolutePath)
                AppScopeVMlProvider.getApplicationScopeViewModel(FlowEventBus::class.java)
                    .postEvent(
                        DiffUpdateResultEvent::class.java.name,
                        DiffUpdateResultEvent(true),
                        0L
                    )
                DiffUpdateDialog.newInstance { confirm ->
                    DiffUpdateReport.reportDialogClick(fromPage, confirm)
                    if (confirm) {
                        // Installs the file delivered to onSuccess, not the path read back from
                        // DiffUpdateConfig.
                        DiffUpdateConfig.installApk(context, installFile, fromPage)
                    }
                }.showDialog(context, DiffUpdateDialog::class.java.simpleName)
                DiffUpdateReport.reportDialogShow(fromPage)
            }
        })

        // The listener is set before this call, so callbacks raised by the check reach it. The
        // start is reported after the check is triggered.
        mDiffUpdateManager.checkUpdate()
        DiffUpdateReport.reportCheckStart()

        // This callback also invokes the caller's callback with false, so one check can call it
        // more than once, once here and again from the listener.
        DiffUpdateConfig.checkDiffUpdatePkgState(context) { isReadyDiffUpdate ->
            callback?.invoke(false)
            // Both ifs have no braces. The dialog opens only when the package is ready,
            // isFbDiffUpdateDialogShow is true and needShowDiffUpdateDialog is true. The event
            // below is posted in every case, carrying isReadyDiffUpdate.
            if (isReadyDiffUpdate)
            if (DiffUpdateConfig.isFbDiffUpdateDialogShow()) {
                if(DiffUpdateConfig.needShowDiffUpdateDialog())
                startInstallProcess(context, fromPage)
            }
            AppScopeVMlProvider.getApplicationScopeViewModel(FlowEventBus::class.java)
                .postEvent(
                    DiffUpdateResultEvent::class.java.name,
                    DiffUpdateResultEvent(isReadyDiffUpdate),
                    0L
                )
        }
    }

    /**
     * The same cache test that checkOrInstallDiffUpdate uses to choose between installing and
     * checking.
     */
    fun isDiffUpdateReady() = DiffUpdateConfig.hasNewPackageCache()

    fun startInstallProcess(context: Context, fromPage: String) {
        DiffUpdateDialog.newInstance { confirm ->
            DiffUpdateReport.reportDialogClick(fromPage, confirm)
            if (confirm) {
                // With no cached path, the confirm click is still reported but nothing is
                // installed.
                DiffUpdateConfig.getNewPackageCachePath()?.let {
                    DiffUpdateConfig.installApk(
                        context,
                        File(it),
                        fromPage
                    )
                }
            }
        }.showDialog(context, DiffUpdateDialog::class.java.simpleName)
        DiffUpdateReport.reportDialogShow(fromPage)
    }

}
