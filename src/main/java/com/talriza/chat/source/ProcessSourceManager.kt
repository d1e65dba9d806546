/*
 * Keeps user and device values in an MMKV store opened with MULTI_PROCESS_MODE, so a value written
 * in one process can be read from another. Each setter writes straight through to the store, and
 * each String getter falls back to an empty string. sync() copies the current AppPreferences
 * values into the store on an IO thread. getUserId() also fills the store from AppPreferences when
 * the store has no id yet.
 */
package com.talriza.chat.source

import android.text.TextUtils
import app.executor.AppExecutors
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.GsonUtils
import com.tencent.mmkv.MMKV
import com.talriza.chat.data.OSInfo
import com.talriza.chat.utils.AppPreferences
import logging.Logger2

object ProcessSourceManager {

    /**
     * Every access goes through ?., so if this is null, writes are dropped and the String getters
     * return their empty defaults.
     */
    private var kvStore : MMKV? = null
    init {
        kvStore = MMKV.mmkvWithID("mkv_process_source", MMKV.MULTI_PROCESS_MODE)
    }

    fun saveOsInfoAsync(osInfo: OSInfo) {
        AppExecutors.getInstance().executor.submit {
            saveOsInfo(osInfo)
        }
    }

    fun setDeviceId(deviceId: String) {
        kvStore?.putString("kv_deviceid", deviceId)
    }

    fun getDeviceId(): String {
        return kvStore?.getString("kv_deviceid", "")?:""
    }

    fun setAdjustTimeDiff(timeDiff : Long){
        kvStore?.putLong("obtaionAjustTimeDiff", timeDiff)
    }

    /**
     * Maps numeric codes to account types: 4 becomes "visitor", -1 becomes an empty string, -2
     * becomes "virtual", and any other code, for example 0 or 7, becomes "normal".
     */
    fun setAccountTypeByCode(type: Int) {
        when (type) {
            4 -> {
                setAccountType("visitor")
            }
            -1 -> {
                setAccountType("")
            }
            -2 -> {
                setAccountType("virtual")
            }
            else -> {
                setAccountType("normal")
            }
        }
    }

    fun setAccountType(type : String){
        kvStore?.putString("kv_account_type", type)
    }

    fun getAccountType() : String {
        return kvStore?.getString("kv_account_type", "")?:""
    }

    fun setMessageSetting(settingStatus : Boolean){
        kvStore?.putBoolean("kv_message_settting", settingStatus)
    }

    fun setUserId(uid : String?){
        kvStore?.putString("kv_user_id", uid)
    }

    fun setUserGaid(gaid : String?){
        kvStore?.putString("kv_user_gaid", gaid)
    }


    fun getUserGaid() : String {
        return kvStore?.getString("kv_user_gaid", "")?:""
    }

    /**
     * If the stored id is null or empty, the id from AppPreferences is used. A non-empty value
     * there is written back to the store and returned; otherwise the stored null or empty value is
     * returned as is.
     */
    fun getUserId() : String?{
        val uid = kvStore?.getString("kv_user_id", "")
        if(TextUtils.isEmpty(uid)){
            val id = AppPreferences.getInstance().userId
            if(!TextUtils.isEmpty(id)){
                setUserId(id)
                return id
            }
        }
        return uid
    }

    /**
     * Any exception from serializing or writing is swallowed, so a failed save leaves the previous
     * kv_os_info value in place.
     */
    private fun saveOsInfo(osInfo: OSInfo){
        try {
            kvStore?.putString("kv_os_info", GsonUtils.toJson(osInfo))
        } catch (e: Exception) {
        }
    }

    fun markStationIncentiveOpened() {
        try {
            kvStore?.putBoolean("station_producer_incentive_has_open", true)
        } catch (e: Exception){
            e.message?.let { Logger2.log(it) }
        }
    }

    fun sync(){
        ThreadUtils.executeByIo(SyncTask())
    }

    /**
     * Runs on the ThreadUtils IO pool and refreshes the shared store from AppPreferences, mapping
     * a null user type to an empty string. The returned string goes only to onSuccess, which logs.
     */
    private class SyncTask : ThreadUtils.SimpleTask<String>(){
        override fun doInBackground(): String {
            setMessageSetting(AppPreferences.getInstance().isNotificationMessage)
            setUserId(AppPreferences.getInstance().userId)
            setAccountType(AppPreferences.getInstance().userType ?: "")
            setAdjustTimeDiff(AppPreferences.getInstance().getAdjustTimeDiff())
            setUserGaid(AppPreferences.getInstance().apkGaid)
            return "init"
        }

        override fun onSuccess(result: String?) {
            Logger2.log("TNPushManager onSuccess")
        }
    }
}
