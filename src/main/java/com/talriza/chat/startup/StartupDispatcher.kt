/*
 * Picks one StartupHook per process from the process name and forwards the two lifecycle calls to
 * it. start must run before dispatchAttach, because until then no hook exists and dispatchAttach
 * does nothing.
 */
package com.talriza.chat.startup

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.talriza.chat.VshowApplication

class StartupDispatcher {
    
    private var strategy: StartupHook? = null
    
    fun start(context: Context) {
        createStrategy(context)
        strategy?.create(context)
    }
    
    fun dispatchAttach(context: Context?) {
        if (context != null) {
            strategy?.attach(context)
        }
    }
    
    private fun createStrategy(context: Context): StartupHook {
        val processName = ProcessNameUtils.getProcessName(context)
        Log.e(VshowApplication.TAG, "ProcessId ${android.os.Process.myPid()}, ProcessName $processName")
        
        // An exact match on the package name wins. For example, "com.talriza.chat:core" fails the
        // exact test but contains "core", so it gets CoreProcessStartup. A null name fails both
        // tests and becomes OTHER_PROCESS.
        val processType = when {
            TextUtils.equals(processName, "com.talriza.chat") -> ProcessType.MAIN_PROCESS
            processName?.contains("core") == true -> ProcessType.CORE_PROCESS
            else -> ProcessType.OTHER_PROCESS
        }
        
        strategy = when (processType) {
            ProcessType.MAIN_PROCESS -> StartupMainProcess()
            ProcessType.CORE_PROCESS -> CoreProcessStartup()
            ProcessType.OTHER_PROCESS -> OtherProcessStartup()
        }
        
        return strategy!!
    }
}
