/*
 * Runs a contact flow: reads local contacts, uploads them for the cached user, then pages in
 * recommended contacts and sends single follow requests. The steps must run in order.
 * fetLocalContact fills contacts, then checkToPostContact uploads them and sets checkResult.
 * fetchContactPage requests nothing until checkResult holds a value. The cached user info is
 * loaded once in init, and all state lives in private MutableLiveData exposed through read-only
 * getters.
 */
package com.talriza.chat.friend.contact

import logging.Logger2
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.rx.BaseObserver
import app.rx.RxSchedulers
import com.tn.lib.net.bean.BaseDto
import com.talriza.chat.data.CacheManager
import com.talriza.chat.friend.contact.bean.LocalContact
import com.talriza.chat.friend.contact.bean.LannetroContactData
import com.talriza.chat.friend.contact.provider.FriendContactProvider
import com.talriza.chat.friend.contact.provider.LocalContactProvider
import com.talriza.chat.net.R
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class FriendContactViewModel(application: Application) : AndroidViewModel(application) {

    private val tag = "FriendContactViewModel"

    private val contacts = MutableLiveData<List<LocalContact>>()

    /**
     * Stays null until the upload finishes. Either true or false marks the upload as finished and
     * unlocks fetchContactPage.
     */
    private val checkResult = MutableLiveData<Boolean>()

    private val pageData = MutableLiveData<BaseDto<LannetroContactData>>()

    private val followPageData = MutableLiveData<BaseDto<LannetroContactData>>()

    /**
     * Works like ContactFollowViewModel's followState but holds one user id: the success flag, the
     * id, and the state boolean derived from type.
     */
    private val followState = MutableLiveData<Pair<Boolean, Pair<String, Boolean>>>()

    private val currentUser = MutableLiveData<AfUserInfo>()

    private val errorMessage = MutableLiveData<String>()

    /**
     * Created on first use by fetLocalContact, with the Application as its context.
     */
    private val localContactProvider by lazy {
        LocalContactProvider(getApplication())
    }


    /**
     * The cached user is loaded when the view model is built. currentUser emits shortly after
     * construction, not at once.
     */
    init {
        getCurrentUserInfo()
    }

    /**
     * Requests recommended contacts, 10 per page, into pageData. A failure posts null.
     */
    fun fetchContactPage(page: Int) {
        // pages are only loaded once the contact upload has reported a result
        if (checkResult.value == null) {
            Logger2.log(tag, "waiting to post finish")
            // A call made before the upload result arrives is dropped, not queued. The caller has
            // to request the page again after getCheckResult emits.
            return
        }

        FriendContactProvider.getInstance().fetchRecommendList(page, 10)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : BaseObserver<BaseDto<LannetroContactData>>() {
                override fun onData(t: BaseDto<LannetroContactData>?) {
                    pageData.value = t
                }

                override fun onApiError(code: String?, msg: String?) {
                    pageData.value = null
                }
            })
    }

    /**
     * Same request, retries and result encoding as ContactFollowViewModel.followUser, except that
     * the pair holds the single userId. For example, a type 0 success posts (true, (userId,
     * true)).
     */
    fun followUser(userId: String, type: Int) {
        FriendContactProvider.getInstance().fetchContactsByType(userId, type)
            .retry(3)
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseObserver<String>() {
                override fun onApiError(code: String?, msg: String?) {
                    followState.postValue(Pair(false, Pair(userId, type != 0)))
                    errorMessage.postValue(
                        getApplication<Application>().getString(R.string.base_network_unavailable))
                }
                override fun onData(t: String?) {
                    if (t != null) {

                        val jsonObject = JSONObject(t)
                        if (jsonObject.optInt("code") == 0) {
                            //success
                            followState.postValue(Pair(true, Pair(userId, type == 0)))
                        } else {
                            errorMessage.postValue(jsonObject.optString("msg"))
                            followState.postValue(Pair(false, Pair(userId, type != 0)))
                        }
                    }
                }
            })
    }


    /**
     * Uploads the contacts loaded by fetLocalContact. If they haven't arrived yet, it returns
     * without setting checkResult, which keeps fetchContactPage blocked.
     */
    fun checkToPostContact() {
        val localContacts = contacts.value
        if (localContacts == null) {
            return
        }
        // subscribeOn(io) moves the flatMap and the upload off the main thread, and
        // observeOn(main) brings the callbacks back to it, so setValue can be used in them.
        Observable.just(localContacts)
            .flatMap {
                // lannetro_id is read from the cache when the upload subscribes on the io thread, not
                // when this method is called.
                FriendContactProvider.getInstance()
                    .uploadLocalContacts(CacheManager.getInstance().userInfo.lannetro_id, localContacts)
            }
            .doOnError { error ->
                Logger2.log(tag, "checkToPostContact onFailure  message:${error.message}")
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<String>() {

                // Any delivered body counts as success; unlike followUser, the body's code field
                // is not read here.
                override fun onData(data: String?) {
                    Logger2.log(tag, "checkToPostContact onSuccess data:$data")
                    checkResult.value = true
                }

                override fun onApiError(code: String?, msg: String?) {
                    Logger2.log(tag, "checkToPostContact onFailure code:${code}  message:${msg}")
                    checkResult.value = false
                }
            })
    }

    private fun getCurrentUserInfo() {
        // Reads the cache on Dispatchers.IO, and posts with postValue because this coroutine does
        // not run on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val userInfo = CacheManager.getInstance().userInfo
            currentUser.postValue(userInfo)
        }
    }

    fun fetLocalContact() {
        // viewModelScope launches on the main dispatcher, so setting contacts.value directly is
        // allowed. The job is cancelled when the view model is cleared.
        viewModelScope.launch {
            val fetchLocalContacts = localContactProvider.fetLocalContact()
            contacts.value = fetchLocalContacts
        }
    }

    public fun getCurrentUser(): LiveData<AfUserInfo> {
        return currentUser
    }

    public fun getErrorMessage(): LiveData<String> {
        return errorMessage
    }

    public fun getFollowState(): LiveData<Pair<Boolean, Pair<String, Boolean>>> {
        return followState
    }

    public fun getContacts(): LiveData<List<LocalContact>> {
        return contacts
    }


    public fun getCheckResult(): LiveData<Boolean> {
        return checkResult
    }

    public fun getPageData(): LiveData<BaseDto<LannetroContactData>> {
        return pageData
    }


}
