/*
 * Polls every 500 ms on one background thread for this app's processes that ActivityManager lists
 * as not responding. It records a report for each new main-thread stack trace. startMonitoring
 * schedules checkAnr, which gets ActivityManager from the context returned by v_2.l() and hands it
 * to checkProcessErrors. lastReportedState holds the last recorded trace, so one hang seen on many
 * polls is not reported again.
 */
package facebook.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import com.facebook.v_2
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import facebook.anr.store.AnrReportStore
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object AnrWatchdog {
    /**
     * Matching on uid limits reports to processes of this app.
     */
    private val uid = android.os.Process.myUid()
    private val scheduler: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor()
    private var lastReportedState: String = ""

    private val checkTask = Runnable { checkAnr() }

    @JvmStatic
    private fun checkAnr() {
        if (CrashShieldHandler.d(AnrWatchdog::class.java)) {
            return
        }

        try {
            val context = v_2.l()
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            checkProcessErrors(activityManager)
        } catch (ignored: Exception) {
        } catch (t: Throwable) {
            CrashShieldHandler.b(t, AnrWatchdog::class.java)
        }
    }

    @JvmStatic
    fun startMonitoring() {
        if (CrashShieldHandler.d(AnrWatchdog::class.java)) {
            return
        }

        try {
            // Zero initial delay runs the first check at once. Each call adds another periodic
            // task on the same single thread.
            scheduler.scheduleAtFixedRate(checkTask, 0, 500, TimeUnit.MILLISECONDS)
        } catch (t: Throwable) {
            CrashShieldHandler.b(t, AnrWatchdog::class.java)
        }
    }

    @JvmStatic
    fun checkProcessErrors(activityManager: ActivityManager?) {
        if (CrashShieldHandler.d(AnrWatchdog::class.java)) {
            return
        }

        if (activityManager == null) {
            return
        }

        try {
            val processes = activityManager.processesInErrorState ?: return
            for (process in processes) {
                if (process.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING &&
                    process.uid == uid
                ) {
                    val thread = Looper.getMainLooper().thread
                    val stacktrace = AnrReportStore.getStackTrace(thread)

                    // Example: two polls during one hang produce the same trace, so only the first
                    // creates a report. A trace is also skipped unless AnrReportStore.isAnr
                    // accepts the main thread.
                    if (stacktrace != lastReportedState && AnrReportStore.isAnr(thread)) {
                        lastReportedState = stacktrace
                        InstrumentData.a_2.a(process.shortMsg, stacktrace).g()
                    }
                }
            }
        } catch (t: Throwable) {
            CrashShieldHandler.b(t, AnrWatchdog::class.java)
        }
    }
}
