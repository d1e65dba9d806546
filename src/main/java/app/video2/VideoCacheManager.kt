/*
 * Holds one CacheFileResolver, null until init, rooted at vs_cache under the app's external cache
 * directory, with Md5FileNameGenerator names and a size cap.
 */
package app.video2

import android.app.Application
import com.snail.sdk.exo.videocache.file.MaxSizeDiskUsage
import java.io.File

internal object VideoCacheManager {

    var cache: CacheFileResolver? = null
        private set

    private const val ONE_MB = 1024L * 1024L

    private var debugEnabled: Boolean = false

    fun init(application: Application, debug: Boolean) {
        debugEnabled = debug
        val dir = File("${application.externalCacheDir?.absolutePath}${File.separator}vs_cache")
        // ONE_MB * 50 is 52,428,800 bytes. Calling init again replaces the resolver.
        cache = CacheFileResolver(dir, Md5FileNameGenerator(), MaxSizeDiskUsage(ONE_MB * 50))
    }

    fun isDebugEnabled() = debugEnabled
}
