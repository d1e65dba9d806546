/*
 * Combines path id holding and log state saving with methods that write and read the come-from
 * value in Intents and Bundles.
 */
package app.base.page

import android.content.Intent
import android.os.Bundle
import com.talriza.chat.base.app.ComeFrom

interface LogParamProvider : PathIdHolder, LogStateCallbacks {

    fun addParam(intent: Intent?, logComeFrom: ComeFrom)

    fun addParam(bundle: Bundle?, logComeFrom: ComeFrom)

    fun init(bundle: Bundle?)

    fun init(intent: Intent?)

    fun logComeFrom(): ComeFrom

    fun setLogComeFrom(comeFrom: ComeFrom)
}
