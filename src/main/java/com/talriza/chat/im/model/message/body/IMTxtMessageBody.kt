/*
 * Plain text message body that holds the message content string.
 */
package com.talriza.chat.im.model.message.body

class IMTxtMessageBody constructor(val content: String) : IMMessageBody()
