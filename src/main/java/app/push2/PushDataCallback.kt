/*
 * Generic callback that delivers push data of type T along with a context.
 */
package app.push2

import android.content.Context

/**
 * 注册解析push对象的回调函数接口
 */
interface PushDataCallback<T> {
    fun onPushData(context: Context, data: T)
}
