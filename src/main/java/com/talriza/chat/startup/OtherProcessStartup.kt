/*
 * Startup hook for any process that is neither the exact package process nor one whose name
 * contains "core". create runs the same six StartupTasks steps as the core hook but does no push
 * setup, and attach publishes the OSInfo made in create.
 */
package com.talriza.chat.startup

import android.app.Application
import android.content.Context
import com.talriza.chat.VshowApplication
import com.talriza.chat.data.OSInfo

internal class OtherProcessStartup : StartupHook {
    
    private var osInfo: OSInfo? = null
    
    override fun create(context: Context) {
        osInfo = OSInfo()
        
        StartupTasks.initMMKV(context)
        StartupTasks.initThirdParty()
        
        val app = context as Application
        StartupTasks.initLogger(app)
        StartupTasks.initUtils(app)
        StartupTasks.initWebView(app)
        StartupTasks.initAnalytics(app)
    }
    
    override fun attach(context: Context) {
        if (context is VshowApplication) {
            // If attach runs before create, osInfo is still null and null is published.
            VshowApplication.osInfo = osInfo
        }
    }
}
