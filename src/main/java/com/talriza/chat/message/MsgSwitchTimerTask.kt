/*
 * Posts one message id to MsgSwitchService's handler, then decrements the pending count and
 * releases the service when it reaches zero.
 */
package com.talriza.chat.message

import java.util.TimerTask

class MsgSwitchTimerTask(private val msgId: String) : TimerTask() {
    override fun run() {
        MsgSwitchService.getHandler()?.post {
            MsgSwitchService.handleMessageById(msgId)
            MsgSwitchService.getPendingCount().decrementAndGet()
            if (MsgSwitchService.getPendingCount().get() <= 0) {
                MsgSwitchService.release()
            }
        }
    }
}
