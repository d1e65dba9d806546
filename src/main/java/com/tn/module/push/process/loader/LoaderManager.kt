/*
 * Creates a push receiver by reflection from the class name registered for a push type, then feeds
 * it the push map. build wraps the map in a new InitPushBean. On that same bean it calls
 * onInitPush first, when the receiver also implements InitPushCallback, and then
 * onInitPushReceived.
 */
package com.tn.module.push.process.loader

import android.content.Context
import androidx.annotation.Keep
import app.push2.InitPushCallback
import app.push2.InitPushReceiver
import app.push2.PushLoaderRegistry
import com.tn.module.push.base.PushType
import com.tn.module.push.bean.InitPushBean

@Keep
object LoaderManager {
    @Keep
    private fun getLoader(pushType: PushType): InitPushReceiver? {
        val loaderMap = PushLoaderRegistry.LOADERS
        val loaderImp = loaderMap[pushType]
        // The push type must have an entry in PushLoaderRegistry.LOADERS naming a class with a
        // no-argument constructor; otherwise this throws instead of returning null.
        val loader = Class.forName(loaderImp!!).newInstance()

        if (loader !is InitPushReceiver) {
            return null
        }
        return loader
    }

    @Keep
    fun build(context: Context, map: Map<String, String>, pushType: PushType): InitPushReceiver? {

        val initPushReceiver = getLoader(pushType)

        // A null receiver skips both calls, and build then returns null.
        InitPushBean().apply {
            this.pushMap = map.toMutableMap()
            if (initPushReceiver is InitPushCallback) {
                (initPushReceiver as InitPushCallback).onInitPush(context, this)
            }
            if (initPushReceiver is InitPushReceiver) {
                initPushReceiver.onInitPushReceived(context, this)
            }
        }
        return initPushReceiver
    }
}
