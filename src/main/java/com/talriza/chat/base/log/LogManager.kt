/*
 * Holds at most one LogListener and forwards every logging call to it. Until a listener is set,
 * each call does nothing.
 */
package com.talriza.chat.base.log

import java.util.HashMap

public object LogManager {
    private var listener: LogListener? = null
    /**
     * Passing null detaches the current listener.
     */
    public fun setListener(listener: LogListener?) {
        this.listener = listener
    }

    public fun trackUser(userId: String, eventId: Int) {
        listener?.trackUser(userId, eventId)
    }

    public fun release() {
        listener?.release()
    }

    public fun logEvent2(type: Int, tag: String?, record: LogRecord?) {
        listener?.logEvent2(type, tag, record)
    }

    /**
     * Calls trackEvent, not logEvent2.
     */
    public fun logEvent(type: Int, tag: String?, record: LogRecord?) {
        listener?.trackEvent(type, tag, record)
    }

    public fun trackMap(map: HashMap<String, Any>) {
        listener?.trackMap(map)
    }

    /**
     * eventType arrives at the listener as userType.
     */
    public fun bindUser(userId: String, eventType: Int) {
        listener?.bindUser(userId, eventType)
    }

    public fun flush() {
        listener?.flush()
    }
}
