/*
 * Starts ANR handling once per process and uploads stored ANR reports. initialize uploads first
 * when v_2.p() is true, then starts AnrWatchdog. uploadReports parses the files from
 * AnrReportStore, keeps reports whose f() is true, sorts them with InstrumentData.b and posts at
 * most five under anr_reports. handleUploadResponse then calls a() on each posted report when c()
 * is null and the e() object has success true. Every method returns early when
 * CrashShieldHandler.d is true for this class and passes caught Throwables to
 * CrashShieldHandler.b.
 */
package facebook.anr

import com.facebook.v_2
import com.facebook.GraphResponse
import com.facebook.internal.v0_2
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import facebook.anr.store.AnrReportStore
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONException

object AnrReportUploader {
    private val started = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun initialize() {
        if (CrashShieldHandler.d(AnrReportUploader::class.java)) {
            return
        }

        try {
            // The flag is set before any work, so later calls return here even if the upload or
            // monitoring start throws.
            if (started.getAndSet(true)) {
                return
            }

            if (v_2.p()) {
                uploadReports()
            }

            AnrWatchdog.startMonitoring()
            return
        } catch (t: Throwable) {
            CrashShieldHandler.b(t, AnrReportUploader::class.java)
        }
    }

    @JvmStatic
    private fun compareReports(report1: InstrumentData, report2: InstrumentData): Int {
        if (CrashShieldHandler.d(AnrReportUploader::class.java)) {
            return 0
        }

        return try {
            report1.b(report2)
        } catch (t: Throwable) {
            CrashShieldHandler.b(t, AnrReportUploader::class.java)
            0
        }
    }

    @JvmStatic
    private fun handleUploadResponse(reports: List<InstrumentData>, response: GraphResponse) {
        if (CrashShieldHandler.d(AnrReportUploader::class.java)) {
            return
        }

        try {
            if (response.c() != null) {
                return
            }
            val reportObj = response.e()
            // A missing success key throws JSONException. That exception is caught and ignored, so
            // no report gets a() called.
            if (reportObj?.getBoolean("success") == true) {
                for (report in reports) {
                    report.a()
                }
            }
        } catch (ignored: JSONException) {
        } catch (t: Throwable) {
            CrashShieldHandler.b(t, AnrReportUploader::class.java)
        }
    }

    @JvmStatic
    fun uploadReports() {
        if (CrashShieldHandler.d(AnrReportUploader::class.java)) {
            return
        }

        try {
            if (v0_2.V()) {
                return
            }

            val reportFiles = AnrReportStore.getReportFiles()
            val reports: MutableList<InstrumentData> = ArrayList(reportFiles.size)
            for (file in reportFiles) {
                // A file that fails to parse aborts the whole upload through the outer catch.
                reports.add(InstrumentData.a_2.d(file))
            }

            val validReports: MutableList<InstrumentData> = ArrayList()
            for (report in reports) {
                if (report.f()) {
                    validReports.add(report)
                }
            }
            val sorted = validReports.sortedWith { r1, r2 ->
                compareReports(r1, r2)
            }
            // Example: 8 valid reports are sorted and only the first 5 are sent; with 3, all 3 are
            // sent.
            val limit = Math.min(sorted.size, 5)
            val reportsArray = JSONArray()
            for (i in 0 until limit) {
                reportsArray.put(sorted[i])
            }
            AnrReportStore.postReports("anr_reports", reportsArray) { response ->
                handleUploadResponse(sorted.take(limit), response)
            }
        } catch (t: Throwable) {
            CrashShieldHandler.b(t, AnrReportUploader::class.java)
        }
    }
}
