/*
 * Holds the privacy screen's state in public LiveData fields. loadPrivacyConfig fetches the server
 * config, writes both flags into app-wide stores (AppPreferences and FriendContactProvider), then
 * republishes them from those stores. The two update methods each send one change and post a value
 * chosen by success or failure. Callbacks arrive on the main thread, so setValue is used
 * throughout.
 */
package com.talriza.chat.me.setting.settings.privacy

import androidx.lifecycle.MutableLiveData
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.talriza.chat.friend.contact.provider.FriendContactProvider
import com.talriza.chat.me.setting.settings.privacy.IPrivacyApi.PrivacyConfigData
import com.talriza.chat.net.HttpUtils
import com.talriza.chat.net.UseOkHttp
import com.talriza.chat.utils.AppPreferences
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import app.retry.LoopViewModel
import app.rx.BaseObserver
import app.rx.RxSchedulers

class PrivacyViewModel : LoopViewModel(){

    val strangerSendLiveData = MutableLiveData<Boolean>()
    val recommendToFriendLiveData = MutableLiveData<Boolean>()
    val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * Built on first use, so the Retrofit service is only created once a request is made.
     */
    private val privacyApi :IPrivacyApi by lazy {
        RetrofitServiceGenerator.getInstance().getService(IPrivacyApi::class.java)
    }

    fun loadPrivacyConfig(){
        privacyApi.getPrivacyConfig()
                .compose(RxSchedulers.ioToMain())
                .subscribe(object : BaseObserver<PrivacyConfigData>() {

                    override fun onData(data: PrivacyConfigData?) {
                        loadingLiveData.setValue(true)
                        // When the body or privacy_config is missing, this preference falls back
                        // to false and the contact switch on the next line falls back to true.
                        AppPreferences.getInstance().isAllowSendMessage =data?.privacyConfig?.isBlockStronger?:false
                        FriendContactProvider.getInstance().setContactSwitch(data?.privacyConfig?.isRecommend2Friend?:true)
                        // Both values are read back from the stores rather than from the response,
                        // and the friend flag comes from isContactPermissionGranted, not directly
                        // from the switch just set.
                        strangerSendLiveData.setValue(AppPreferences.getInstance().isAllowSendMessage)
                        recommendToFriendLiveData.setValue( FriendContactProvider.getInstance().isContactPermissionGranted())

                    }

                    override fun onApiError(code: String?, message: String?) {
                        loadingLiveData.setValue(false)
                    }
                })
    }

    fun updateRecommendToFriend(recommendEnabled:Boolean){

        FriendContactProvider.getInstance().fetchBlockList(recommendEnabled)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(object : BaseObserver<String>() {
                    override fun onApiError(code: String?, message: String?) {
                        recommendToFriendLiveData.setValue(recommendEnabled)
                    }

                    override fun onData(data: String?) {
                        recommendToFriendLiveData.setValue(!recommendEnabled)
                    }
                })


    }

    fun updateAllowStrangerSend(allow:Boolean){
        UseOkHttp().settingAllowStrangerSend(allow,object : HttpUtils.HttpCallback<Any?>() {
            // On failure the opposite of the requested value is posted, so asking for true and
            // failing posts false and a toggle bound to this LiveData snaps back.
            override fun onError(code: Int, msg: String) {
                strangerSendLiveData.setValue(!allow)
            }
            override fun onSuccess(str: String) {
                strangerSendLiveData.setValue(allow)
            }
        })
    }
}
