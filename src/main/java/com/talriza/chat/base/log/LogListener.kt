/*
 * Callbacks that LogManager forwards its calls to. Event types carry the @LogInterface annotation.
 */
package com.talriza.chat.base.log

public interface LogListener {
    public fun logEvent2( @LogInterface eventType: Int, tag: String?, record: LogRecord?)
    public fun trackEvent(@LogInterface eventType: Int, tag: String?, record: LogRecord?)
    public fun trackMap(params: Map<String, Any>?)
    /**
     * LogManager passes a user id here as eventTag.
     */
    public fun trackUser(eventTag: String?, @LogInterface eventType: Int)
    public fun bindUser(userId: String, userType: Int)
    public fun release()
    public fun flush()
}
