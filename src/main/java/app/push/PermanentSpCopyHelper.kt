/*
 * Performs a one-time migration of push and permanent-notification settings into PermanentMmkv,
 * NewUserMsgMmkv and PullMmkv. The sources are AccountManager, a private SharedPreferences file
 * and the new-user message preferences. Each value is read, written to its new store, and then its
 * old key is removed. The permanentSyncConfig flag guards the whole run and is set only at the
 * end.
 */
package app.push

import android.content.Context
import app.privacy.PermitManager
import com.tn.module.push.newuser.NewUserMsgMmkv
import com.tn.module.push.permanent.PermanentMmkv
import com.tn.module.push.pull.PullMmkv
import com.talriza.chat.VshowApplication
import com.talriza.chat.base.app.BaseApp
import com.talriza.chat.message.abtest.NewUserMsgService
import com.talriza.chat.utils.AccountManager
import com.talriza.chat.utils.NotificationPrefs
import logging.Logger2

object PermanentSpCopyHelper {

    fun copyPermanentSpData() {
        val mmkv = PermanentMmkv
        // The flag is set to true on the last step, so once a run completes, later calls do
        // nothing.
        if (!mmkv.permanentSyncConfig) {
            Logger2.log("PushPermanentSpCopyHelper copy data")
            // Each setting is read before its key is removed, so the value survives the move. An
            // absent key yields the getter's default, such as 0 for this sync time.
            mmkv.functionConfigSyncTime = AccountManager.getInstance().getLong("function_config_sync_time", 0L)
            AccountManager.getInstance().removeKey("function_config_sync_time")

            mmkv.permanentSwitchStatus = AccountManager.getInstance().getPermanentSwitchStatus()
            AccountManager.getInstance().removeKey("permanent_switch_status")


            mmkv.permanentMaxDisplayNum = AccountManager.getInstance().getPermanentMaxDisplayNum()
            AccountManager.getInstance().removeKey("permanent_max_display_num")


            mmkv.pullConfigInterval = AccountManager.getInstance().getPermanentPullConfigInterval()
            AccountManager.getInstance().removeKey("key_permanent_pull_config_interval")


            mmkv.pollInterval = AccountManager.getInstance().getPermanentPollInterval()
            AccountManager.getInstance().removeKey("key_permanent_poll_interval")

            mmkv.permanentClearTime = AccountManager.getInstance().getPermanentClearTime()
            AccountManager.getInstance().removeKey("permanent_clear_time")


            mmkv.permanentShowInterval = AccountManager.getInstance().getPermanentShowInterval()
            AccountManager.getInstance().removeKey("permanent_show_interval")


            val lastNotification = AccountManager.getInstance().getString("last_permanent_notification", "")
            mmkv.setLastPermanentNotification(lastNotification)
            AccountManager.getInstance().removeKey("last_permanent_notification")


            val notiSp = BaseApp.getAppContext().getSharedPreferences("offlineNotiSp", Context.MODE_PRIVATE)
            val offline = notiSp.getString("offline", "")
            // A missing offline entry is stored as an empty string, and the key is removed only
            // when it exists.
            mmkv.setOfflineNotice(offline ?: "")
            if (notiSp.contains("offline")) {
                val edit = notiSp.edit()
                edit.remove("offline")
                edit.apply()
            }


            // This is not a copy: the status is computed from the current permission state.
            mmkv.userPermanentStatus = PermitManager.getInstance().isNoticePermanent(VshowApplication.getInstance())

            mmkv.permanentNotificationTime = AccountManager.getInstance().getLong("permanent_notification_time", 0L)
            AccountManager.getInstance().removeKey("permanent_notification_time")



            val newUserMsgMmkv = NewUserMsgMmkv.mmkv
            // The import happens only when the instance exists, and the old preferences are
            // cleared after the import.
            if (newUserMsgMmkv != null) {
                val prefs = NewUserMsgService.getInstance().getPrefs()
                newUserMsgMmkv.importFromSharedPreferences(prefs)
                val editor = prefs?.edit()
                editor?.clear()?.apply()
            }

            // Copied without removing any source key.
            PullMmkv.pollInterval = NotificationPrefs.pullMsgPollInterval

            mmkv.permanentSyncConfig = true
        }
    }
}
