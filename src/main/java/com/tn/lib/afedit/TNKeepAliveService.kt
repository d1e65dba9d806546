package com.tn.lib.afedit

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.tn.lib.afedit.utils.NotificationHelper

/**
 * The resident keep-alive service: it only stays started (sticky) so the system restarts the
 * process after it is killed. Started by KeepAliveFacade when keep-alive is switched on.
 */
class TNKeepAliveService : Service() {
    override fun onCreate() {
        super.onCreate()
        NotificationHelper.createResidentChannel(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null
}
