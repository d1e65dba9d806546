/*
 * A function object that cancels the wrapped network request when invoked, with or without a
 * Throwable.
 */
package com.talriza.chat.camera.mvcut

import com.androidnetworking.common.ANRequest

class NetworkApiFetchCancel(private val request: ANRequest<*>?) : Function1<Throwable?, Unit> {
    override operator fun invoke(it: Throwable?) {
        request!!.cancel(true)
    }
}
