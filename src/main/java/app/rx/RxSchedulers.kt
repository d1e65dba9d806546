/*
 * Supplies a reusable transformer that runs an Observable's upstream work on RxJava's IO scheduler
 * and delivers results on the Android main thread.
 */
package app.rx

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers

object RxSchedulers {

    fun <T : Any> ioToMain(): ObservableTransformer<T, T> {
        return ObservableTransformer<T, T> { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
