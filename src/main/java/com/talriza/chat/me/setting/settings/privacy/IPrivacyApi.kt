package com.talriza.chat.me.setting.settings.privacy

import com.google.gson.annotations.SerializedName as c_2
import app.hosts.HostUrls
import io.reactivex.rxjava3.core.Observable as j_2
import java.io.Serializable
import retrofit2.http.GET as f_2
import retrofit2.http.Query as t_2

interface IPrivacyApi {

    /**
     * The host query parameter defaults to HostUrls.getApiUrl(), so callers normally pass
     * nothing.
     */
    @f_2("lannetro/common/config/privacy")
    fun getPrivacyConfig(
            @t_2("host") host:String = HostUrls.getApiUrl()
    ): j_2<PrivacyConfigData >

    /**
     * privacyConfig can be null; the view model then falls back to defaults.
     */
    data class PrivacyConfigData(@c_2("privacy_config") var privacyConfig: PrivacyConfig? = null) :
            Serializable

    data class PrivacyConfig(@c_2("is_recommend_to_friend") val isRecommend2Friend: Boolean,
                             @c_2("is_block_stronger") val isBlockStronger: Boolean) : Serializable
}
