/*
 * Push loader that passes its context and the given string map to LoaderManager with the old push
 * type.
 */
package app.push3

import android.content.Context
import com.tn.module.push.base.PushType
import com.tn.module.push.process.loader.LoaderManager

class OldPushLoader(private val context: Context) : PushLoader {
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    override fun load(map: Map<String, String>) {
        LoaderManager.build(context, map, PushType.TYPE_OLD)
    }
}
