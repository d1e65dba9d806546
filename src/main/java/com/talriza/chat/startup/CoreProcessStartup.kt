/*
 * Runs startup work for the process that StartupDispatcher classes as the core one. create marks
 * the app as a daemon, runs the shared StartupTasks steps and gives the Application to
 * TNPushManager. attach then sets up events, push, Firebase and WorkManager, and both calls share
 * the OSInfo kept in osInfo.
 */
package com.talriza.chat.startup

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import com.tn.module.push.TNPushManager
import com.talriza.chat.EventInitializer
import com.talriza.chat.VshowApplication
import com.talriza.chat.data.OSInfo

internal class CoreProcessStartup : StartupHook {
    
    private var osInfo: OSInfo? = null
    
    override fun create(context: Context) {
        VshowApplication.isDaemon = true
        osInfo = OSInfo()
        
        StartupTasks.initMMKV(context)
        StartupTasks.initThirdParty()
        
        val app = context as Application
        StartupTasks.initLogger(app)
        StartupTasks.initUtils(app)
        StartupTasks.initWebView(app)
        StartupTasks.initAnalytics(app)
        
        TNPushManager.setApplication(app)
        
        val curOsInfo = osInfo ?: OSInfo().also { osInfo = it }
        if (context is VshowApplication) {
            VshowApplication.osInfo = curOsInfo
        }
    }
    
    override fun attach(context: Context) {
        val curOsInfo = osInfo ?: OSInfo().also { osInfo = it }
        if (context is VshowApplication) {
            // The global is replaced only when it is already non-null, so attach never publishes
            // an OSInfo on its own.
            if (VshowApplication.osInfo != null) {
                VshowApplication.osInfo = curOsInfo
            }
        }
        
        // context must be an Application, or this cast throws ClassCastException.
        EventInitializer.initEvents(context as Application)
        EventInitializer.init(context, curOsInfo)
        
        TNPushManager.init(context)
        com.google.firebase.FirebaseApp.initializeApp(context)
        
        onPrepare(context)
        
        // WorkManager is set up with the package name as its default process. If it fails, for
        // example because WorkManager is already initialised, the error is printed and startup
        // goes on.
        initWorkManager(context)
    }
    
    private fun initWorkManager(context: Context) {
        try {
            val builder = Configuration.Builder()
            builder.setDefaultProcessName(context.packageName)
            WorkManager.initialize(context, builder.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    private fun onPrepare(context: Context) {}
}
