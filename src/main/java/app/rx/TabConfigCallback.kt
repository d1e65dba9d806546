package app.rx

import com.tn.lib.net.bean.BaseDto

/**
 * Observer of an API answer wrapped in BaseDto: an answer with code "0" goes to onSuccess; another
 * code, or an error on the way (mapped by BaseObserver), goes to onFailure with its code and message.
 */
abstract class TabConfigCallback<T> : BaseObserver<BaseDto<T>>() {

    override fun onData(res: BaseDto<T>?) {
        if (res == null || res.code == SUCCESS_CODE) {
            onSuccess(res)
        } else {
            onFailure(res.code, res.msg)
        }
    }

    override fun onApiError(errorCode: String?, errorMsg: String?) {
        onFailure(errorCode, errorMsg)
    }

    abstract fun onSuccess(dto: BaseDto<T>?)

    abstract fun onFailure(code: String?, msg: String?)

    companion object {
        private const val SUCCESS_CODE = "0"
    }
}
