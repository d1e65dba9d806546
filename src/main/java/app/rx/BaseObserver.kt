/*
 * Base RxJava observer that logs each lifecycle event and reduces the stream to two abstract
 * hooks. Values go to onData. Errors are first converted by ExceptionHandler into an ApiException,
 * and its code, as a string, and its message go to onApiError.
 */
package app.rx

import com.tn.lib.net.exception.ApiException
import errors.ExceptionHandler
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import logging.Logger

abstract class BaseObserver<T : Any> : Observer<T> {

    private val TAG: String = "BaseObserver"

    override fun onComplete() {
        Logger.debug(TAG, "onComplete")
    }

    override fun onError(e: Throwable) {
        // Subclasses see only this converted form, never the raw Throwable.
        val responseThrowable: ApiException = ExceptionHandler.handleException(e)
        Logger.error(TAG, "onError: errorInfo=$e")
        onApiError(responseThrowable.errCode.toString(), responseThrowable.errMsg)
    }

    override fun onNext(res: T) {
        Logger.debug(TAG, "res=$res")
        onData(res)
    }

    abstract fun onData(res: T?)
    abstract fun onApiError(errorCode: String?, errorMsg: String?)
    override fun onSubscribe(d: Disposable) {
        Logger.debug(TAG, "Disposable=${d.isDisposed}")
    }


    companion object {
        private val defaultCode = "0"
    }
}
