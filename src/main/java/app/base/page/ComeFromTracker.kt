/*
 * Tracks where a page was opened from, plus a path id for logging, both held in one LogSource.
 * init reads the come-from enum and the path id that a caller put into Intent or Bundle extras.
 * The save and restore pair carries the same values across instance-state recreation under
 * different keys. getPathID creates a path id on first request and keeps it. The companion writes
 * these values into outgoing Intents or Bundles, and copies a PathIdHolder's path id only when the
 * target has none yet.
 */
package app.base.page

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.talriza.chat.base.app.ComeFrom
import log.source.LogSource

class ComeFromTracker : LogParamProvider {

    /**
     * Starts as UNKNOWN with no path id until init sets its fields or a restore replaces it.
     */
    private var logState: LogSource = LogSource(ComeFrom.UNKNOWN.id)

    override fun addParam(intent: Intent?, logComeFrom: ComeFrom) {
        ComeFromParamWriter.addComeFromToIntent(intent, logComeFrom)
    }

    override fun addParam(bundle: Bundle?, logComeFrom: ComeFrom) {
        ComeFromParamWriter.addComeFromToBundle(bundle, logComeFrom)
    }

    override fun init(intent: Intent?) {
        init(intent?.extras)
    }

    override fun init(bundle: Bundle?) {
        // Values of the wrong type are ignored, so the current state stays as it was.
        bundle?.getSerializable("LOG_COME_FROM")?.let {
            if (it is ComeFrom) {
                logState.comeFrom = it.id
            }
        }
        bundle?.getSerializable("LOG_PATH_ID")?.let {
            if (it is String) {
                logState.pathId = it
            }
        }
    }

    override fun logRestoreInstanceState(savedInstanceState: Bundle?) {
        // Without saved state, comeFrom falls back to 0 and pathId to null, and the whole
        // LogSource is replaced, discarding what init set.
        val comeFrom = savedInstanceState?.getInt("L_FROM") ?: 0
        val pathId = savedInstanceState?.getString("L_PATH_ID")
        logState = LogSource(comeFrom, pathId)
    }

    override fun logSaveInstanceState(outState: Bundle?) {
        outState?.putInt("L_FROM", logState.comeFrom)
        outState?.putString("L_PATH_ID", logState.pathId)
    }

    override fun hadPathId(): Boolean = !TextUtils.isEmpty(logState.pathId)

    /**
     * The created id is stored, so later calls return the same id.
     */
    override fun getPathID(): String {
        if (!hadPathId()) {
            logState.pathId = createPathId()
        }
        return logState.pathId ?: createPathId()
    }

    override fun logComeFrom(): ComeFrom {
        return ComeFrom.fromId(logState.comeFrom)
    }

    override fun setLogComeFrom(comeFrom: ComeFrom) {
        logState.comeFrom = comeFrom.id
    }

    companion object ComeFromParamWriter {
        fun addParamFromContext(context: Context, intent: Intent) {
            // An existing path id in the intent is never overwritten. A holder without a path id
            // adds nothing, because hadPathId is checked before getPathID could create one.
            if (!intent.hasExtra("LOG_PATH_ID")) {
                if (context is PathIdHolder) {
                    if (context.hadPathId()) {
                        intent.putExtra("LOG_PATH_ID", context.getPathID())
                    }
                }
            }
        }

        fun addParamFromFragment(fragment: Fragment, intent: Intent) {
            if (!intent.hasExtra("LOG_PATH_ID")) {
                if (fragment is PathIdHolder) {
                    if (fragment.hadPathId()) {
                        intent.putExtra("LOG_PATH_ID", fragment.getPathID())
                    }
                }
            }
        }

        fun addParamFromFragmentBundle(fragment: Fragment, intent: Bundle) {
            // Here an empty string counts as absent, unlike the hasExtra checks above.
            if (TextUtils.isEmpty(intent.getString("LOG_PATH_ID"))) {
                if (fragment is PathIdHolder) {
                    if (fragment.hadPathId()) {
                        intent.putString("LOG_PATH_ID", fragment.getPathID())
                    }
                }
            }
        }

        fun addComeFromToIntent(intent: Intent?, logComeFrom: ComeFrom) {
            intent?.putExtra("LOG_COME_FROM", logComeFrom)
        }

        fun addComeFromToBundle(bundle: Bundle?, logComeFrom: ComeFrom) {
            bundle?.putSerializable("LOG_COME_FROM", logComeFrom)
        }
    }
}
