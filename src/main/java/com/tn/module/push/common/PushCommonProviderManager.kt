/*
 * Forwards push commands to PushCommonProvider through the ContentResolver, addressing each one by
 * appending the action's enum name to a content URI. Plain actions are sent as a query whose
 * cursor is closed at once. The two interval setters send an update carrying an "interval" value.
 * Every call is launched on the scope from getScope() and returns at once, and failures are only
 * printed.
 */
package com.tn.module.push.common

import android.content.ContentValues
import android.net.Uri
import com.blankj.utilcode.util.Utils
import com.tn.module.push.ext.getScope
import com.tn.module.push.permanent.PushCommonProvider
import kotlinx.coroutines.launch

object PushCommonProviderManager {

    val authority by lazy {
        "content://${Utils.getApp().packageName}.PushCommonProvider/"
    }

    fun setPermanentMsgPollInterval(interval: Long) {
        val contentValues = ContentValues()
        contentValues.put("interval", interval)
        update(
            PushCommonProvider.PushCommonAction.SET_PERMANENT_MSG_POLL_INTERVAL,
            contentValues
        )
    }

    fun setPullMsgPollInterval(interval: Long) {
        val contentValues = ContentValues()
        contentValues.put("interval", interval)
        update(
            PushCommonProvider.PushCommonAction.SET_PULL_MSG_POLL_INTERVAL,
            contentValues
        )
    }

    /**
     * 在协程作用域中异步查询Provider，触发对应动作
     */
    private fun dispatchAction(action: PushCommonProvider.PushCommonAction) {
        getScope().launch {
            try {
                val contentResolver =
                    Utils.getApp().contentResolver
                val uri = Uri.parse(authority + action.name)
                // The query only triggers the action; any cursor it returns is closed without
                // being read.
                contentResolver?.query(uri, null, null, null, null)?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 在协程作用域中异步更新Provider
     */
    private fun update(action: PushCommonProvider.PushCommonAction, contentValues: ContentValues?) {
        getScope().launch {
            try {
                val contentResolver = Utils.getApp().contentResolver
                val uri = Uri.parse(authority + action.name)
                // The row count that update returns is ignored.
                contentResolver?.update(uri, contentValues, null, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun syncNotice() {
        dispatchAction(PushCommonProvider.PushCommonAction.SYNC_NOTICE)
    }

    fun login() {
        dispatchAction(PushCommonProvider.PushCommonAction.LOGIN)
    }

    fun logout() {
        dispatchAction(PushCommonProvider.PushCommonAction.LOGOUT)
    }

    fun onAppBackground() {
        dispatchAction(PushCommonProvider.PushCommonAction.ON_APP_BACKGROUND)
    }

    fun onAppForeground() {
        dispatchAction(PushCommonProvider.PushCommonAction.ON_APP_FOREGROUND)
    }

    fun switchPermanentConfig() {
        dispatchAction(PushCommonProvider.PushCommonAction.SWITCH_PERMANENT_CONFIG)
    }
}
