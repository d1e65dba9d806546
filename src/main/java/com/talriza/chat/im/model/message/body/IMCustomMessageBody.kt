/*
 * Custom message body: an event name with optional string-to-string parameters.
 */
package com.talriza.chat.im.model.message.body

class IMCustomMessageBody constructor(val event: String, val params: Map<String, String>?) : IMMessageBody()
