/*
 * Sets up the push subsystem in each process that calls init. It stores the Application and marks
 * the process as core when its name contains ":core". On an IO thread it then registers foreground
 * callbacks, creates notification channels and builds the loaders. Core processes start the
 * config, permanent, pull, network, badge and recall managers. Any other process only runs
 * OfflineMessageManager.onAppLaunch. The initialized guard turns true only after that task reports
 * success.
 */
package com.tn.module.push

import android.app.Application
import app.lifecycle.AppForegroundMonitor
import logging.Logger2
import app.notify2.NotificationChannels
import com.blankj.utilcode.util.ProcessUtils
import com.blankj.utilcode.util.ThreadUtils
import com.tn.module.push.newuser.NewUserMsgService
import com.tn.module.push.common.PushNetworkManager
import com.tn.module.push.cornerbadge.CornerBadgeHelper
import com.tn.module.push.cornerbadge.OfflineMessageManager
import com.tn.module.push.permanent.PermanentManager
import com.tn.module.push.pull.PullManager
import com.tn.module.push.recall.VideoRecallManager
import com.tn.module.push.view.osstyle.OSPushLoader
import com.tn.module.push.view.stationstyle.StationPushLoader

/**
 * Description:推送 管理类
 */
object TNPushManager {
    /**
     * Readable from outside but set only here. saveApplication ignores null, so once stored it is
     * never cleared.
     */
    var application: Application? = null
        private set
    /**
     * Recomputed on every init call, even when the initialized guard then returns early.
     */
    private var coreProcess = false

    private var initialized = false

    private fun createLoaders() {
        val osLoader: OSPushLoader = OSPushLoader()
        val stationLoader: StationPushLoader = StationPushLoader()
        Logger2.log(
            "PushProcessManager",
            "osLoader:$osLoader,stationLoader:$stationLoader"
        )
    }

    private fun saveApplication(application: Application?) {
        if (application != null) {
            this.application = application
        }
    }

    fun init(application: Application) {
        Logger2.log("PushProcessManager", "小进程初始化1111---->")
        saveApplication(application)
        val processName: String = ProcessUtils.getCurrentProcessName()
        // Example: a process named "pkg:core" sets coreProcess true and takes the core branch,
        // while "pkg" takes the OfflineMessageManager branch.
        coreProcess = processName.contains(":core")
        if (initialized) {
            Logger2.log("PushProcessManager", "Already initialized")
            return
        }
        ThreadUtils.executeByIo(
            object : ThreadUtils.SimpleTask<String>() {
                override fun doInBackground(): String {
                    AppForegroundMonitor.registerCallbacks(application)
                    NotificationChannels.createAllChannels(application)
                    createLoaders()
                    // The managers in this branch are started only in the core process.
                    if (coreProcess) {
                        NewUserMsgService.fetchConfig()
                        PermanentManager.init(application)
                        PullManager.init(application)
                        PushNetworkManager.init(application)
                        CornerBadgeHelper.init()
                        VideoRecallManager.initVideoRecall(application)
                    } else {
                        OfflineMessageManager.onAppLaunch()
                    }
                    return "init"
                }

                override fun onSuccess(result: String) {
                    // Set only when doInBackground completes without throwing. If it throws,
                    // initialized stays false and a later init call runs the setup again.
                    initialized = true
                    Logger2.info("TNPushManager onSuccess")
                }
            }
        )
    }

    /**
     * Stores the Application without running any of the setup in init.
     */
    fun setApplication(application: Application) {
        saveApplication(application)
    }



}
