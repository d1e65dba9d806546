/*
 * A process-wide singleton that runs three start-up checks on a two-thread pool: permanent
 * notification state, server sync and update config. startChecks submits them as one task in that
 * fixed order. doSync and checkUpgrade skip a call made within two minutes of their last run, and
 * checkPermanent and checkUpgrade stop for good once markPermanentComplete or markUpgradeComplete
 * sets their flag. Flags and timestamps are volatile so writes from pool threads are visible to
 * callers on other threads.
 */
package com.talriza.chat

import logging.Logger
import android.os.Process
import com.transsion.updatesdk.VersionApi
import com.talriza.chat.data.SyncManager
import com.talriza.chat.main.tab.notification.NoticePermanentControl
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class RequestManager {
    companion object {

        /**
         * SYNCHRONIZED mode means concurrent first calls to getInstance still create only one
         * instance.
         */
        private val lazyInstance: Lazy<RequestManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RequestManager()
        }

        @JvmStatic
        fun getInstance(): RequestManager {
            return lazyInstance.value
        }

    }

    @field:Volatile
    private var lastSyncTime:Long = 0
    @field:Volatile
    private var lastUpgradeTime:Long = 0
    private var pid = 0

    @field:Volatile
    private var upgradeComplete = false
    @field:Volatile
    private var permanentComplete = false

    @field:Volatile
    private var ready = false

    @field:Volatile
    private var state = -1
    private var executor: ExecutorService? = Executors.newFixedThreadPool(2)
    /**
     * 可检测的运营操作
     */
    fun startChecks() {
        // submit wraps exceptions thrown inside the task in its Future, so this catch only sees
        // failures to submit, such as a rejected task.
        try
        {
            submitTask {
                checkPermanent()
                doSync()
                checkUpgrade()
            }
        } catch (e: Exception) {
            e.message?.run { Logger.d("TraceManager", this) }
        }
    }

    /**
     * 执行数据同步
     */
    fun doSync() {
        setState(1)
        trace("doSync","request----------")
        if (isWithinCooldown(lastSyncTime)) {
            trace("doSync","intercept")
            return
        }
        // The timestamp is set before the sync call, so a sync that throws still starts the
        // cooldown.
        lastSyncTime = System.currentTimeMillis()
        SyncManager.getInstance().syncFromServer(true, false)
        pid = Process.myPid()
    }

    fun checkPermanent() {
        trace("checkPermanent","request----------")
        if (permanentComplete) {
            trace("checkPermanent","complete")
            return
        }
        NoticePermanentControl.getInstance().checkPermanentState()
        pid = Process.myPid()
    }

    fun checkUpgrade() {
        trace("isUpgrade","request----------")
        if (isWithinCooldown(lastUpgradeTime)) {
            trace("isUpgrade","intercept")
            return
        }
        if (upgradeComplete){
            trace("isUpgrade","complete")
            return
        }
        // Set before the request, so a failing or slow request still blocks repeats for two
        // minutes.
        lastUpgradeTime = System.currentTimeMillis()
        // Only success marks completion. Errors are ignored, so a failed check is retried after
        // the cooldown. The automatic check lets the config's trigger show the dialog.
        VersionApi.getUpdateConfig(false).subscribe({
            markUpgradeComplete()
        }, {

        })
        pid = Process.myPid()
    }

    /**
     * Each line carries the current process id, so logs from different processes can be told
     * apart.
     */
    fun trace(source:String,msg:String){
        Logger.d("TraceManager", "source:$source,msg:$msg,myPid:${Process.myPid()}")
    }

    private fun submitTask(r: Runnable) {
        // With no executor the task is silently dropped.
        executor?.run {
            this.submit(r)
        }
    }

    private fun isWithinCooldown(lastTime: Long): Boolean {
        // Zero means never run, so the first call always proceeds. Example: lastTime 1_000_000 and
        // now 1_090_000 give 90000 ms, within 120000, so the call is skipped; at 1_121_000 the
        // 121000 ms gap lets it run.
        return lastTime != 0.toLong() && System.currentTimeMillis() - lastTime <= 2 * 60 * 1000
    }

    fun setState(s: Int) {
        state = s
    }

    fun markReady() {
        ready = true
    }

    fun markPermanentComplete() {
        permanentComplete = true
    }

    fun markUpgradeComplete(){
        upgradeComplete = true
    }
}
