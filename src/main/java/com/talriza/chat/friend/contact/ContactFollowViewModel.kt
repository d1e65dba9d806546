/*
 * Loads pages of contacts from FriendContactProvider ten at a time and sends follow requests for
 * one user or a batch of users, reporting the results through LiveData. Page loads set select to
 * true on each non-null returned contact before publishing the page to pageData. A null in
 * pageData stands for either a failed load or a cleared page. Follow calls run on the io scheduler
 * with retries and post a success flag, the affected ids and a state boolean to followState, plus
 * a message to errorMessage on failure. The fields are public MutableLiveData, and the getters
 * return the same objects typed as read-only LiveData.
 */
package com.talriza.chat.friend.contact

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.rx.BaseObserver
import app.rx.RxSchedulers
import com.tn.lib.net.bean.BaseDto
import com.talriza.chat.friend.contact.bean.LannetroContactData
import com.talriza.chat.friend.contact.provider.FriendContactProvider
import com.talriza.chat.net.R
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject

class ContactFollowViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds the latest page. It is null after a failed load and after clearPageData, so observers
     * can't tell those two cases apart from the value alone.
     */
    val pageData = MutableLiveData<BaseDto<LannetroContactData>>()

    /**
     * first is whether the request succeeded, second.first the user ids involved, and
     * second.second the state to show. For followUser that state is true when a type 0 request
     * succeeds or a non-zero type request fails, and false otherwise; followUsers sets it to true
     * only on success.
     */
    val followState = MutableLiveData<Pair<Boolean, Pair<List<String>, Boolean>>>()


    val errorMessage = MutableLiveData<String>()

    /**
     * Requests page `page` with a page size of 10, then sets select to true on every non-null
     * entry, so the list opens fully selected.
     */
    public fun loadSelectableContacts(page: Int) {
        FriendContactProvider.getInstance().fetchContactList(page, 10)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : BaseObserver<BaseDto<LannetroContactData>>() {
                override fun onData(t: BaseDto<LannetroContactData>?) {
                    // Any exception while marking entries is swallowed, so the page is still
                    // published below, possibly only partly marked.
                    try {
                        t?.data?.list?.forEach {
                            if (it == null) {
                                return@forEach
                            }
                            it.select = true
                        }
                    } catch (e: Exception) {
                    }
                    // A null t, or a null data or list inside it, still reaches observers
                    // unchanged, with nothing marked.
                    pageData.value = t
                }

                override fun onApiError(code: String?, msg: String?) {
                    // A failure is reported as null, the same value that clearPageData sets.
                    pageData.value = null
                }
            })
    }

    /**
     * Same request and handling as loadSelectableContacts. Both write to the same pageData, so
     * whichever response arrives last replaces the other's page.
     */
    fun reloadSelectableContacts(page: Int) {
        FriendContactProvider.getInstance().fetchContactList(page, 10)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : BaseObserver<BaseDto<LannetroContactData>>() {
                override fun onData(t: BaseDto<LannetroContactData>?) {
                    try {
                        t?.data?.list?.forEach {
                            if (it == null) {
                                return@forEach
                            }
                            it.select = true
                        }
                    } catch (e: Exception) {
                    }
                    pageData.value = t
                }

                override fun onApiError(code: String?, msg: String?) {
                    pageData.value = null
                }
            })
    }

    /**
     * retry(3) resubscribes after an error up to three times, so up to four attempts run before
     * onApiError sees the failure. The chain subscribes on io with no observeOn to the main
     * thread, which is why the callbacks use postValue.
     */
    fun followUser(userId: String, type: Int) {
        FriendContactProvider.getInstance().fetchContactsByType(userId, type)
            .retry(3)
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseObserver<String>() {
                override fun onApiError(code: String?, msg: String?) {
                    // Example: a failing type 1 request posts (false, ([userId], true)), and a
                    // failing type 0 request posts (false, ([userId], false)).
                    followState.postValue(Pair(false, Pair(mutableListOf(userId), type != 0)))
                    errorMessage.postValue(
                        getApplication<Application>().getString(R.string.base_network_unavailable))
                }

                override fun onData(t: String?) {
                    // A null body posts nothing, so observers get no followState for that request.
                    if (t != null) {

                        val jsonObject = JSONObject(t)
                        // optInt returns 0 when "code" is absent or not numeric, so such a body
                        // takes the success branch.
                        if (jsonObject.optInt("code") == 0) {
                            //success
                            followState.postValue(Pair(true, Pair(mutableListOf(userId), type == 0)))
                        } else {
                            errorMessage.postValue(jsonObject.optString("msg"))
                            followState.postValue(Pair(false, Pair(mutableListOf(userId), type != 0)))
                        }
                    }
                }
            })
    }


    /**
     * Sends one batch request for all userIds, with the same retries and threading as followUser.
     * The posted pair carries the whole list, and its state boolean simply equals the success
     * flag.
     */
    fun followUsers(userIds: List<String>) {
        FriendContactProvider.getInstance().fetchUserStatus(userIds)
            .retry(3)
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseObserver<String>() {
                override fun onApiError(code: String?, msg: String?) {
                    followState.postValue(Pair(false, Pair(userIds, false)))
                    errorMessage.postValue(
                        getApplication<Application>().getString(R.string.base_network_unavailable))
                }

                override fun onData(t: String?) {
                    if (t != null) {
                        val jsonObject = JSONObject(t)
                        if (jsonObject.optInt("code") == 0) {
                            //success
                            followState.postValue(Pair(true, Pair(userIds, true)))
                        } else {
                            errorMessage.postValue(jsonObject.optString("msg"))
                            followState.postValue(Pair(false, Pair(userIds, false)))
                        }
                    }
                }

            })
    }


    /**
     * Sets pageData to null with setValue, so it must run on the main thread. Observers see the
     * same null as after a failed load.
     */
    public fun clearPageData() {
        pageData.value = null
    }


    /**
     * Uses setValue, so it has to be called on the main thread.
     */
    public fun setPageData(data: BaseDto<LannetroContactData>) {
        pageData.value = data
    }

    /**
     * These getters return the same objects as the public fields, typed as read-only LiveData.
     */
    public fun getPageData(): LiveData<BaseDto<LannetroContactData>> {
        return pageData
    }

    public fun getErrorMessage(): LiveData<String> {
        return errorMessage
    }

    public fun getFollowState(): LiveData<Pair<Boolean, Pair<List<String>, Boolean>>> {
        return followState
    }
}
