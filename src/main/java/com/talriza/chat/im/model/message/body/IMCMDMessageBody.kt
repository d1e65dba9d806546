/*
 * Command body carrying an action, optional params and an online-only delivery flag.
 */
package com.talriza.chat.im.model.message.body

class IMCMDMessageBody constructor(
    val action: String,
    val params: Map<String, Any?>?,
    val isDeliverOnlineOnly: Boolean
) : IMMessageBody()
