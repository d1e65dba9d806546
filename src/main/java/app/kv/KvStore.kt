/*
 * Reads and writes a few app-wide values in one MMKV instance, opened when the object is first
 * used; each getter returns a default when its key has never been written.
 */
package app.kv

import com.tencent.mmkv.MMKV

/**
 * MMKV 存储封装
 */
object KvStore {


    private const val KV_ACCOUNT_TYPE = "kv_account_type"

    private const val KV_USER_ID = "kv_user_id"

    private var store: MMKV? = MMKV.mmkvWithID("mkv_process_source", 2)

    private const val KV_DEVICEID = "kv_deviceid"

    private const val KV_MESSAGE_SETTTING = "kv_message_settting"

    private const val KV_USER_GAID = "kv_user_gaid"


    fun getAccountType(): String {
        return store?.getString(KV_ACCOUNT_TYPE, "") ?: ""
    }

    /**
     * 是否设置个性化消息
     */
    fun isMessageEnabled(): Boolean {
        // Defaults to true, so personalised messages count as enabled until a value is stored.
        return store?.getBoolean(KV_MESSAGE_SETTTING, true)!!
    }

    /**
     * 获取设备号
     */
    fun getDeviceId(): String {
        return store?.getString(KV_DEVICEID, "") ?: ""
    }


    /**
     * Unlike the other string getters this one is nullable: a null store yields null rather than
     * an empty string.
     */
    fun getUserId(): String? {
        return store?.getString(KV_USER_ID, "")
    }


    fun setUserId(userId: String) {
        store?.putString(KV_USER_ID, userId)
    }

    /**
     * 获取 GAID
     */
    fun getUserGaid(): String {
        return store?.getString(KV_USER_GAID, "") ?: ""
    }
}
