/*
 * Provides the friend-contact features behind a router-registered service: popup gating, follow
 * and block requests, user status queries, recommended and contact lists, and encrypted phone-book
 * upload. Popup settings live in one ContactConfig instance that init loads from MMKV. saveConfig,
 * applyConfig and applyAbTest update that instance and write it back. The gating methods compare
 * these settings with counters kept in MMKV. Each network method builds a JSON body and returns a
 * cold Observable from ContactApi, so nothing is sent until a caller subscribes. init should run
 * first; otherwise gating sees only ContactConfig's own defaults.
 */
package com.talriza.chat.friend.contact.provider

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.util.hash.CacheKeyGenerator
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV
import com.tn.lib.net.bean.BaseDto
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.talriza.chat.data.bean.AbTestBean
import com.talriza.chat.friend.contact.ContactFollowViewModel
import com.talriza.chat.friend.contact.bean.ContactConfig
import com.talriza.chat.friend.contact.bean.LocalContact
import com.talriza.chat.friend.contact.bean.LannetroContactData
import com.talriza.chat.friend.contact.dialog.FriendRecommendedDialog
import com.talriza.chat.utils.AppPreferences
import app.util2.CryptoHelper
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import logging.Logger2
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import permission.PermissionUtils2

/**
 * The path registers this class with ARouter; getInstance in the companion looks it up by the
 * IFriendContactProvider interface instead of by this path.
 */
@Route(path = "/main/p_friend/contact")
class FriendContactProvider : IFriendContactProvider {
    private val tag = "FriendContactProvider"
    /**
     * Assigned in init and read only by the permission check in onContactRemoved.
     */
    private var context: Context? = null
    /**
     * Starts from ContactConfig's defaults, which init passes to MMKV as fallbacks, so unset keys
     * keep them.
     */
    private val config: ContactConfig = ContactConfig()
    private var disposable: Disposable? = null
    /**
     * The store is resolved on first access and may be null; every read then yields its fallback
     * and every write is skipped.
     */
    private val mmkvLazy: Lazy<MMKV?> = lazy {
        FriendContactMmkvProvider.mmkv
    }
    /**
     * The Retrofit service is created on the first network call, not when the provider is built.
     */
    private val contactApiLazy = lazy {
        val generator = RetrofitServiceGenerator.getInstance()
        return@lazy generator.getService(ContactApi::class.java)
    }
    private val contactApi get() = contactApiLazy.value
    private val mmkv get() = mmkvLazy.value

    /**
     * Popups are allowed while the switch is on and the shown count is below the limit: with a
     * limit of 3, counts 0 to 2 give true and 3 gives false. handleContactResponse increments the
     * same recommend_count key.
     */
    override fun isContactEnabled(): Boolean {
        return if (config.recommendPopupEnable) {
            val recommendCount = mmkv?.getInt("recommend_count", 0) ?: 0
            val max = config.recommendPopupCount
            if (recommendCount < max) {
                true
            } else {
                Logger2.log(
                    tag,
                    "显示推荐弹窗次数:$recommendCount 最多可显示:${max}次"
                )
                false
            }
        } else {
            Logger2.log(
                tag,
                "显示推荐弹窗开关 recommendPopupEnable:false  "
            )
            false
        }
    }

    override fun fetchRecommendList(
        pageNum: Int,
        pageSize: Int
    ): Observable<BaseDto<LannetroContactData>> {
        val params = JsonObject().apply {
            addProperty("page_num", pageNum)
            addProperty("page_size", pageSize)
        }
        // Wrapping the params in just() defers building the body and sending the request until
        // subscription; the lambda named apiService receives the request body.
        return Observable.just(params)
            .map { it.toString().toRequestBody("application/json".toMediaTypeOrNull()) }
            .flatMap { apiService -> contactApi.fetchRecommendFriendList(body = apiService) }
    }

    override fun createContactViewModel(viewModelStoreOwner: ViewModelStoreOwner): ContactFollowViewModel {
        return ViewModelProvider(viewModelStoreOwner).get(ContactFollowViewModel::class.java)
    }

    override fun setContactSwitch(isOn: Boolean) {
        mmkv?.putBoolean("allow_suggest_account", isOn)
    }

    override fun isContactPermissionGranted(): Boolean {
        // An unset key or a missing store counts as allowed, so suggestions are on until
        // setContactSwitch(false) is called.
        return mmkv?.getBoolean("allow_suggest_account", true) ?: true
    }

    override fun showPermissionDialog(
        fragmentManager: FragmentManager?,
        position: Int,
        hasNext: Boolean,
        pageId: Int
    ): Boolean {
        return false
    }

    override fun getContactCount(): Int {
        return mmkv?.getInt("msg_contact_popup_count", 0) ?: 0
    }

    override fun setContactPage(contactPage: Int) {
        mmkv?.putInt("msg_contact_popup_count", contactPage)
    }

    override fun init(context: Context?) {
        this.context = context
        // Each key falls back to the current config value. If MMKV is null, every number becomes 0
        // and both switches become false, which turns off both popups.
        config.recommendPopupCount = mmkv?.getInt("recommend_popup_count", config.recommendPopupCount) ?:0
        config.recommendPopupEnable =
            mmkv?.getBoolean("recommend_popup_switch", config.recommendPopupEnable ) ?:false
        config.popularPopupInterval =
            mmkv?.getInt("popular_popup_interval", config.popularPopupInterval ) ?:0
        config.popularPopupCount =
            mmkv?.getInt("popular_popup_count", config.popularPopupCount) ?:0
        config.popularPopupEnable =
            mmkv?.getBoolean("popular_ab_enable", config.popularPopupEnable) ?:false
        config.popularTriggerPosition =
            mmkv?.getInt("popular_trigger_position", config.popularTriggerPosition ) ?:0
    }

    /**
     * A missing key makes the lookup return null, and asInt or asBoolean then throws. If
     * popup_switch is the missing one, the new count is already in memory but nothing has been
     * persisted.
     */
    override fun saveConfig(config: JsonObject) {
        this.config.recommendPopupCount = config["popup_count"].asInt
        this.config.recommendPopupEnable = config["popup_switch"].asBoolean
        mmkv?.putInt("recommend_popup_count", this.config.recommendPopupCount)
        mmkv?.putBoolean("recommend_popup_switch", this.config.recommendPopupEnable)
    }

    /**
     * Reads the same popup_count key as saveConfig but stores it in the popular-popup fields under
     * separate MMKV keys.
     */
    override fun applyConfig(config: JsonObject) {
        this.config.popularPopupInterval = config["popup_interval"].asInt
        this.config.popularPopupCount = config["popup_count"].asInt
        mmkv?.putInt("popular_popup_interval", this.config.popularPopupInterval)
        mmkv?.putInt("popular_popup_count", this.config.popularPopupCount)
    }

    override fun applyAbTest(ab: AbTestBean) {
        try {
            val json = GsonUtils.toJson(ab)
            Logger2.log(tag, "updatePopularPopupAbConfig  abStr：$json")
            // A null or non-numeric abValue becomes -1. For example, abStatus 1 with "3" enables
            // the popup at position 3, while "x" gives -1 and disables it.
            val trigger = try {
                ab.abValue?.toInt() ?: -1
            } catch (e: Exception) {
                -1
            }
            config.popularPopupEnable = ab.abStatus == 1 && trigger >= 0
            config.popularTriggerPosition = trigger
            mmkv?.putBoolean("popular_ab_enable", config.popularPopupEnable)
            mmkv?.putInt("popular_trigger_position", trigger)
            val reportValue = mmkv?.getString("popular_report_ab_value", "")
            // The stored value is rewritten with a leading "-" when it is empty, already starts
            // with "-", or differs from the current JSON. Only an unprefixed stored value equal to
            // the JSON counts as unchanged.
            if (reportValue.isNullOrEmpty() || reportValue.startsWith("-") || json != reportValue) {
                //有变化 **需要上报**
                mmkv?.putString("popular_report_ab_value", "-$json")
                Logger2.log(tag, "updatePopularPopupAbConfig reportValue:$reportValue  abStr：$json")
            } else {
                Logger2.log(tag, "updatePopularPopupAbConfig no change reportValue:$reportValue  abStr：$json")
            }
        } catch (e: Exception) {
            Logger2.log(tag, "updatePopularPopupAbConfig  e：${e.message}")
        }
    }

    /**
     * Checks in order for a user ID, the READ_CONTACTS permission and a live disposable. Each
     * check only logs, and the method starts no work itself.
     */
    override fun onContactRemoved(userId: String?) {
        if (userId.isNullOrEmpty()) {
            Logger2.log(
                tag,
                "checkLocalContactAndAutoPost onFailure  , no login"
            )
            return
        }
        if (!PermissionUtils2.hasPermission(context, "android.permission.READ_CONTACTS")) {
            Logger2.log(
                tag,
                "checkLocalContactAndAutoPost onFailure  , no permission"
            )
            return
        }
        if (disposable?.isDisposed == false) {
            Logger2.log(
                tag,
                "checkLocalContactAndAutoPost onFailure  , 正在上报中"
            )
        }
    }

    override fun uploadLocalContacts(
        userId: String,
        list: List<LocalContact>
    ): Observable<String> {
        // userId is non-nullable here, so only the empty case can be hit; the failures are
        // returned as error Observables rather than thrown.
        if (userId.isNullOrEmpty()) {
            return Observable.error<String>(NullPointerException("checkToPostContact userId is null, no login"))
        }
        if (list.isNullOrEmpty()) {
            return Observable.error<String>(NullPointerException("checkToPostContact contact is null, no need to post"))
        }
        val json = GsonUtils.toJson(list)
        // The MD5 is taken from the plain JSON, while the server receives the CryptoHelper
        // ciphertext of the same JSON.
        val md5Key = CacheKeyGenerator.md5(json)
        val contactData = CryptoHelper.encrypt(json)
        val params = JsonObject().apply {
            addProperty("phone_book_md5", md5Key)
            addProperty("phone_book_des", contactData)
        }
        return contactApi.uploadPhoneBook(
            body = params.toString()
                .toRequestBody("application/json".toMediaTypeOrNull())
        ).doOnNext { mmkv?.putString("last_post_md5_${userId}", md5Key) }

    }

    override fun fetchBlockList(isBlock: Boolean): Observable<String> {
        // The map lambda reads the captured isBlock, which is the same value that just() emits.
        return Observable.just(isBlock)
            .map {
                val params = JsonObject().apply {
                    addProperty("is_block", isBlock)
                }
                return@map params.toString()
                    .toRequestBody("application/json".toMediaTypeOrNull())
            }.flatMap { apiService -> contactApi.setBlockStatus(body = apiService) }
    }

    override fun fetchUserStatus(userIds: List<String>): Observable<String> {
        val params = JsonObject().apply {
            val array = JsonArray()
            // An empty list still sends an empty userIds array.
            userIds.forEach { array.add(it) }
            add("userIds", array)
        }
        return Observable.just(params)
            .map {
                params.toString()
                    .toRequestBody("application/json".toMediaTypeOrNull())
            }
            .flatMap { apiService ->
                return@flatMap contactApi.queryUserStatus(
                    userId = AppPreferences.getInstance().userId, // 用户ID
                    token = AppPreferences.getInstance().token,  // token用户认证
                    body = apiService
                )
            }.doOnNext {
                // TODO 请求成功
            }
    }

    override fun fetchContactsByType(
        userId: String,
        reqType: Int
    ): Observable<String> {
        // The contacts pages pass 0 to follow and 1 to unfollow; the follow request takes 1 to follow, 0 to unfollow.
        val params = JsonObject().apply {
            addProperty("userId", userId)
            // 0 maps to 1 and 1 maps to 0; any other value, such as 2, passes through unchecked as
            // -1.
            addProperty("reqType", 1 - reqType)
        }
        return Observable.just(params)
            .map {
                params.toString()
                    .toRequestBody("application/json".toMediaTypeOrNull())
            }
            .flatMap { apiService ->
                return@flatMap contactApi.followUser(
                    userId = AppPreferences.getInstance().userId, // 用户ID
                    token = AppPreferences.getInstance().token ,  // token用户认证
                    body = apiService
                )
            }.doOnNext {
                // TODO 请求成功
            }
    }

    override fun handleContactResponse(
        fragment: Fragment ,
        baseDto: BaseDto<LannetroContactData>
    ): Boolean {
        // Uses the same gate as isContactEnabled, but also shows the dialog and counts it. With a
        // limit of 2, the first two calls show the dialog and return true, and later calls return
        // false. Nothing in this class resets the count.
        return if (config.recommendPopupEnable) {
            val recommendCount = mmkv?.getInt("recommend_count",0) ?:0
            if (recommendCount < config.recommendPopupCount) {
                FriendRecommendedDialog.show(
                    fragment.childFragmentManager ,
                    baseDto
                )
                // The counter is incremented after show() so that a call which throws is not
                // counted.
                mmkv?.putInt("recommend_count", recommendCount + 1)
                true
            } else {
                false
            }
        } else false
    }

    override fun fetchContactList(
        pageNum: Int,
        pageSize: Int
    ): Observable<BaseDto<LannetroContactData>> {
        val params = JsonObject().apply {
            addProperty("page_num", pageNum)
            addProperty("page_size", pageSize)
        }
        // Same body as fetchRecommendList but sent to the Lannetro user list endpoint.
        return Observable.just(params)
            .map {
                it.toString()
                    .toRequestBody("application/json".toMediaTypeOrNull())
            }
            .flatMap {
                contactApi.fetchLannetroUserList(body = it)
            }
    }

    companion object {
        @JvmStatic
        fun getInstance(): IFriendContactProvider = instanceLazy.value

        /**
         * ARouter resolves the provider once; later getInstance calls return the cached value.
         */
        private val instanceLazy  = lazy {
            ARouter.getInstance()
                .navigation(
                    IFriendContactProvider::class.java
                )
        }
    }


}
