/*
 * Fetches a user's duets through a VideoDataApi and publishes the outcome as LiveData. A success
 * goes to duetResult. A failure goes either to the inherited loop-retry data as a LoopRetryBean or
 * to errorResult as a ResultResponse. initModel must run before loadDuet, because personModel is
 * lateinit and is assigned nowhere else.
 */
package app.duet

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.profile.ProfileRepository
import app.retry.LoopViewModel
import com.talriza.chat.base.viewmodel.LoopRetryBean
import com.talriza.chat.net.response.UserDuetResponse
import com.talriza.chat.utils.CommonUtils
import app.util2.AndroidUtils
import callback.ApiCallback
import video.api.VideoDataApi

class UserDuetViewModel : LoopViewModel() {

    private lateinit var personModel: VideoDataApi

    private val duetResult = MutableLiveData<UserDuetResponse>()
    private val errorResult = MutableLiveData<ResultResponse>()

    fun initModel() {
        personModel = ProfileRepository()
    }

    /**
     * Observers get read-only views, and only this class posts to the mutable holders.
     */
    fun getDuetLiveData(): LiveData<UserDuetResponse> = duetResult

    fun getErrorLiveData(): LiveData<ResultResponse> = errorResult

    fun loadDuet(type: Int, userId: String) {
        personModel.getUserDuets(type, userId, object : ApiCallback<UserDuetResponse>() {
            override fun onFailure(code: Int, msg: String?, subCode: Int) {
                super.onFailure(code, msg, subCode)
                // Hand the failure to the loop retry mechanism while the network is available
                if (CommonUtils.isErrorCode(code) && AndroidUtils.isNetworkAvailable() && !shouldRetry(98)) {
                    postResult(LoopRetryBean(98), loopRetryData)
                    return
                }
                // Reached whenever the retry branch is not taken, for example on a code
                // CommonUtils does not treat as an error or with no network. The code and msg pass
                // through unchanged.
                postResult(ResultResponse(code, msg), errorResult)
            }

            override fun onSuccess(data: UserDuetResponse) {
                postResult(data, duetResult)
            }

        })
    }


    data class ResultResponse(val code: Int, val msg: String?)
}
