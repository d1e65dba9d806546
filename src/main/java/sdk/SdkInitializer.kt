package sdk

import android.app.Application
import android.content.Context
import app.video.res.AppContextHolder

/**
 * SDK 初始化入口: StartupMainProcess calls init(context, debug) once at start; later calls are ignored.
 * It starts the video module (AppContextHolder.initPlayer: the application for PopularProvider, and
 * ARouter, through which the pages find the video providers).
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
        // Called from Application.attachBaseContext, where applicationContext is still null.
        this.context = context.applicationContext ?: context
        this.debug = debug
        (this.context as? Application)?.let { AppContextHolder.initPlayer(it, debug) }
    }
}
