package ai

import android.app.Application
import com.tn.lib.log.LogType
import java.io.File

/**
 * 日志初始化: StartupTasks.initLogger picks the log directory and output type, and log files
 * older than the keep time are removed from that directory.
 */
object LogInitializer {

    var logType: LogType = LogType.TYPE_LOGCAT
        private set

    var debug: Boolean = false
        private set

    var logDir: String = ""
        private set

    fun getLogDir(application: Application): String {
        val base = application.getExternalFilesDir(null) ?: application.filesDir
        return File(base, "log").absolutePath
    }

    fun init(application: Application, type: LogType, debug: Boolean, filePath: String, keepMs: Long) {
        logType = type
        this.debug = debug
        logDir = filePath
        val dir = File(filePath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val oldest = System.currentTimeMillis() - keepMs
        dir.listFiles()?.forEach { file ->
            if (file.isFile && file.lastModified() < oldest) {
                file.delete()
            }
        }
    }
}
