package sdk

import android.content.Context

/**
 * SDK 初始化入口: StartupMainProcess calls init(context, debug) once at start; later calls are ignored.
 */
object SdkInitializer {

    @Volatile
    private var initialized = false

    var context: Context? = null
        private set

    var debug: Boolean = false
        private set

    @Synchronized
    fun init(context: Context, debug: Boolean) {
        if (initialized) return
        initialized = true
        this.context = context.applicationContext
        this.debug = debug
    }
}
