/*
 * Declares a Retrofit endpoint that fetches privacy settings as an RxJava Observable. It also
 * declares the Gson-mapped, Serializable classes the JSON body is parsed into, where
 * privacy_config wraps two boolean flags.
 */
package com.talriza.chat.me.setting.settings.privacy

import com.google.gson.annotations.SerializedName
import app.hosts.HostUrls
import io.reactivex.rxjava3.core.Observable
import java.io.Serializable
import retrofit2.http.GET
import retrofit2.http.Query

interface IPrivacyApi {

    /**
     * The host query parameter defaults to HostUrls.getApiUrl(), so callers normally pass
     * nothing.
     */
    @GET("lannetro/common/config/privacy")
    fun getPrivacyConfig(
            @Query("host") host:String = HostUrls.getApiUrl()
    ): Observable<PrivacyConfigData >

    /**
     * privacyConfig is nullable and defaults to null, so a body without privacy_config still
     * parses, and callers must handle the missing object.
     */
    data class PrivacyConfigData(@SerializedName("privacy_config") var privacyConfig: PrivacyConfig? = null) :
            Serializable

    data class PrivacyConfig(@SerializedName("is_recommend_to_friend") val isRecommend2Friend: Boolean,
                             @SerializedName("is_block_stronger") val isBlockStronger: Boolean) : Serializable
}
