package logging

// 日志开启时，把调用转发给当前配置的 LogSink2

object Logger2 {
    fun debug(tag: String, msg: String) {
        // Checked before the sink is looked up; a null sink silently drops the call.
        if (!LogConfig2.isEnabled()) return
        LogConfig2.getSink()?.debug(tag, msg)
    }

    fun info(tag: String, msg: String) {
        if (!LogConfig2.isEnabled()) return
        LogConfig2.getSink()?.info(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        if (!LogConfig2.isEnabled()) return
        LogConfig2.getSink()?.warn(tag, msg)
    }

    fun error(tag: String, msg: String) {
        if (!LogConfig2.isEnabled()) return
        LogConfig2.getSink()?.error(tag, msg, null)
    }

    fun errorWithCause(tag: String, msg: String, error: Throwable) {
        if (!LogConfig2.isEnabled()) return
        LogConfig2.getSink()?.error(tag, msg, error)
    }

    fun logThrowable(tag: String, error: Throwable) {
        if (!LogConfig2.isEnabled()) return
        // error.message may be null, which is why the sink's msg parameter is nullable.
        LogConfig2.getSink()?.error(tag, error.message, error)
    }
}
