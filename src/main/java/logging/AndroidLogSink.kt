package logging

import android.util.Log

// 基于 android.util.Log 的实现：
//    - warn 和 error 会输出到系统日志；error 传入 Throwable 时会连同堆栈一起打印。
//    - debug 和 info 为空实现，不输出。

class AndroidLogSink : LogSink2 {
    /**
     * Both bodies are empty, so debug and info calls from Logger2 are dropped here even when
     * logging is enabled.
     */
    override fun debug(tag: String, msg: String) {
    }

    override fun info(tag: String, msg: String) {
    }

    override fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    override fun error(tag: String, msg: String?, error: Throwable?) {
        Log.e(tag, msg, error)
    }
}
