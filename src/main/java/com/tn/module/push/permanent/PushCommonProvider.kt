/*
 * Exposes a content provider that other processes use as a command channel for push work. The path
 * of a content URI names a PushCommonAction: query runs the lifecycle actions, and update carries
 * the poll intervals. Login, logout and notice sync are posted to the main thread, a permanent
 * config switch is debounced by 800 ms, and the remaining actions run directly on the calling
 * thread. No call returns data: query always returns null and update always returns 0.
 */
package com.tn.module.push.permanent

import logging.Logger2
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.tn.module.push.cornerbadge.OfflineMessageManager
import com.tn.module.push.pull.PullManager

class PushCommonProvider : ContentProvider() {

    /**
     * Built on first use from the package name and reused afterwards.
     */
    private var packageAuthority: String? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One shared Runnable instance, so removeCallbacks in schedulePermanentCheck can cancel a
     * pending run.
     */
    private val pollRunnable = Runnable { runPermanentCheck() }

    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    /**
     * Each name becomes a URI path, and each value becomes the code UriMatcher returns for that
     * path.
     */
    enum class PushCommonAction(val value: Int) {
        LOGIN(1),
        LOGOUT(2),
        SYNC_NOTICE(3),
        SWITCH_PERMANENT_CONFIG(4),
        ON_APP_FOREGROUND(5),
        ON_APP_BACKGROUND(6),
        SET_PULL_MSG_POLL_INTERVAL(7),
        SET_PERMANENT_MSG_POLL_INTERVAL(8)
    }


    private fun getAuthority(context: Context): String? {
        if (packageAuthority == null) {
            packageAuthority = context.packageName + ".PushCommonProvider"
        }
        return packageAuthority
    }

    private fun addUriMatches() {
        PushCommonAction.values().forEach {
            uriMatcher.addURI(getAuthority(context!!), it.name, it.value)
        }
    }

    override fun onCreate(): Boolean {
        addUriMatches()
        return false
    }


    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {

        // Only codes 1 to 6 act here. Codes 7 and 8 and unmatched URIs fall through with no
        // effect.
        when (uriMatcher.match(uri)) {
            PushCommonAction.LOGIN.value -> {
                handleLogin()
            }

            PushCommonAction.LOGOUT.value -> {
                handleLogout()
            }

            PushCommonAction.SYNC_NOTICE.value -> {
                scheduleNoticeSync()
            }

            PushCommonAction.SWITCH_PERMANENT_CONFIG.value -> {
                schedulePermanentCheck()
            }

            PushCommonAction.ON_APP_FOREGROUND.value -> {
                onAppForeground()
            }

            PushCommonAction.ON_APP_BACKGROUND.value -> {
                onAppBackground()
            }

        }
        return null
    }


    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        if (uriMatcher.match(uri) == PushCommonAction.SET_PULL_MSG_POLL_INTERVAL.value) {
            // A missing "interval" value or null ContentValues becomes 0, which is still passed
            // on.
            val interval = values?.getAsLong("interval") ?: 0L
            Logger2.log("PushCommonProvider", "update setPullMsgPollInterval:$interval")
            setPullMsgPollInterval(interval)

        } else  if (uriMatcher.match(uri) == PushCommonAction.SET_PERMANENT_MSG_POLL_INTERVAL.value) {
            val interval = values?.getAsLong("interval") ?: 0L
            Logger2.log("PushCommonProvider", "update setPullMsgPollInterval:$interval")
            setPermanentMsgPollInterval(interval)

        }
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    companion object {

    }

    private fun handleLogin() {
        Logger2.log("PushCommonProvider", "login")
        // Calls from other processes arrive on binder threads, so this work is moved to the main
        // looper.
        mainHandler.post {
            runLoginTasks()
        }
    }

    private fun handleLogout() {
        Logger2.log("PushCommonProvider", "logout")
        mainHandler.post {
            runLogoutTasks()
        }
    }

    private fun runLogoutTasks() {
        PermanentManager.reloadPermanentConfig()
        PullManager.restartPull()
    }

    private fun onAppBackground() {
        OfflineMessageManager.onAppBackground()
    }

    private fun onAppForeground() {
        OfflineMessageManager.onAppForeground()
    }

    private fun setPermanentMsgPollInterval(interval: Long) {
        PermanentManager.setPermanentIntervalTime(interval)
    }

    private fun setPullMsgPollInterval(interval: Long) {
        PullManager.updatePollInterval(interval)
    }

    private fun runLoginTasks() {
        PermanentManager.refreshPermanentConfig()
    }

    private fun schedulePermanentCheck() {
        // Removing the pending run first means several switch requests within 800 ms lead to one
        // switchPermanentConfig call, made 800 ms after the last request.
        mainHandler.removeCallbacks(pollRunnable)
        mainHandler.postDelayed(pollRunnable, 800)
    }


    private fun runPermanentCheck() {
        PermanentManager.switchPermanentConfig()
    }

    private fun scheduleNoticeSync() {
        mainHandler.post {
            runNoticeSync()
        }
    }

    private fun runNoticeSync() {
        PullManager.restartPull()
    }
}
