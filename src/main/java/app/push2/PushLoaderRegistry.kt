/*
 * Maps five PushType values to loader class names, held as fully qualified strings rather than
 * class references; looking up a type absent from the map returns null.
 */
package app.push2

import com.tn.module.push.base.PushType

/**
 * Push Loader 注册中心
 * 用于管理所有的 Push 类型对应的 Loader 类名
 */
object PushLoaderRegistry {


    val LOADERS: Map<PushType, String> = mapOf(
        PushType.TYPE_A to "com.tn.module.push.view.stylea.APushLoader",
        PushType.TYPE_B to "com.tn.module.push.view.styleb.BPushLoader",
        PushType.TYPE_OLD to "com.tn.module.push.view.oldstyle.OldPushLoader",
        PushType.TYPE_OS to "com.tn.module.push.view.osstyle.OSPushLoader",
        PushType.TYPE_STATION to "com.tn.module.push.view.stationstyle.StationPushLoader",
    )


}
