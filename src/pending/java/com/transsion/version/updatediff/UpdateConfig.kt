/*
 * Supplies the diff-update library with its check-update URL, request headers and download
 * strategy. The headers combine client info, an Authorization value built from the logged-in
 * user's token or a guest token, and the common client headers. The strategy is read once from
 * DiffUpdateConfig when the instance is created.
 */
package com.transsion.version.updatediff

import android.content.Context
import authorization.AuthorizationHelper
import baseurl.BaseUrlProvider
import clientinfo.ClientInfoHeaders
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.f0_2
import com.transsion.lib.diffupdate.DownloadStrategy
import com.transsion.lib.diffupdate.UpdateConfigProvider
import com.galviza.loginapi.ILoginApi
import signature.TokenSigner

/**
 * 合包热更新相关配置
 */
class UpdateConfig(val context: Context) : UpdateConfigProvider() {

    companion object {}

    override fun getUpdateUrl(): String {
        return "${getBaseUrl()}/wefeed-mobile-bff/app/check-update"
    }

    override fun getRequestHeaders(): Map<String, String> {
        return hashMapOf<String, String>().also { header ->
            val clientInfo = ClientInfoHeaders
            header["X-Client-Info"] = clientInfo.getClientInfo()
            // A guest token is built when there is no user info or its token is null.
            header["Authorization"] = AuthorizationHelper.buildAuthorization(getLoginApi().getUserInfo()?.token ?: buildGuestToken())
            // Added last, so any common header with the same key overwrites the two values set
            // above.
            header.putAll(clientInfo.getCommonHeaders())
        }
    }

    override fun getStrategy(): DownloadStrategy {
        return downloadStrategy
    }

    fun getBaseUrl(): String {
        return BaseUrlProvider.getBaseUrl()
    }

    // 下载策略，通过配置mb中心来实现动态更新控制
    private var downloadStrategy: DownloadStrategy = DiffUpdateConfig.getDownloadStrategy()

    private val mLogin: ILoginApi by lazy {
        // The login service is looked up through ARouter on first use.
        ARouter.getInstance().navigation(ILoginApi::class.java)
    }

    fun buildGuestToken(): String {
        val timestamp = System.currentTimeMillis().toString()
        val wfsToken = f0_2.d(timestamp)
        val token = TokenSigner.sign(wfsToken)
        // Gives the millisecond timestamp, a comma, and then TokenSigner's signature of f0_2.d
        // applied to that timestamp.
        return "$timestamp,$token"
    }

    fun getLoginApi(): ILoginApi {
        return mLogin
    }
}
