/*
 * Names log files by local date, one file per day: fileName formats the log time as yyyy-MM-dd
 * plus .log and ignores the log level. The formatter is kept per thread, since SimpleDateFormat is
 * not thread-safe.
 */
package app.log

import logfile.LogFileNameFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

class LogFileNameProvider : LogFileNameFactory {
    private var dateFormatHolder = DateFormatHolder()
    override fun useDailyFile(): Boolean {
        return true
    }

    override fun fileName(logLevel: Int, time: Long): String {
        val simpleDateFormat: SimpleDateFormat? = dateFormatHolder.get()
        // The time zone is reapplied on each call, so file names follow the device's current
        // default zone.
        simpleDateFormat?.timeZone = TimeZone.getDefault()
        return if (simpleDateFormat != null) {
            simpleDateFormat.format(Date(time)) + ".log"
        } else {
            UUID.randomUUID().toString() + ".log"
        }
    }

    class DateFormatHolder : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            return SimpleDateFormat("yyyy-MM-dd", Locale.US)
        }
    }
}
