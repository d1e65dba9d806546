/*
 * Sets up the effect SDK on each call. Unless dynamic libraries are enabled, it loads effect
 * resources using the recorded license path and publishes the result on a shared BehaviorSubject,
 * which replays the latest value to new subscribers. An AtomicBoolean allows only one resource
 * update at a time.
 */
package com.talriza.chat.camera.recorder.effect

import android.content.Context
import com.galviza.effect.dynamicso.DynamicSoManager
import com.galviza.lannetro.camera.CameraApplication
import com.talriza.chat.dynamicso.DynamicSoHttp
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.LazyThreadSafetyMode

class EffectSDKManager private constructor() {

    companion object {
        private const val DEF_APP_ID = 100285

        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            EffectSDKManager()
        }

        private val updateSubjectLazy = lazy {
            BehaviorSubject.create<Boolean>()
        }

        /**
         * Set while an update is running and cleared only in emitUpdateResult.
         */
        private val updating = AtomicBoolean(false)

        @JvmStatic
        val instance: EffectSDKManager get() = instanceLazy.value
        val updateSubject: BehaviorSubject<Boolean> get() = updateSubjectLazy.value

        /**
         * Clearing the flag after publishing lets a later initEffect call start another update,
         * for example after a false result.
         */
        private fun emitUpdateResult(result: Boolean) {
            updateSubject.onNext(result)
            updating.set(false)
        }
    }

    fun initEffect(context: Context): BehaviorSubject<Boolean> {
        CameraApplication.setContext(context)
        DynamicSoManager.instance.initApplication(context, DEF_APP_ID)
        DynamicSoHttp.getInstance().init(context)
        if (DynamicSoManager.instance.isDynamicSoEnable()) {
            return updateSubject
        }

        // Only the caller that flips the flag starts an update; other callers get the subject and
        // receive the result later. If the subject already holds true, the method returns without
        // clearing the flag, so later calls also skip the update.
        if (updating.compareAndSet(false, true)) {
            if (updateSubject.hasValue()) {
                if (updateSubject.value!!) {
                    return updateSubject
                }
            }
            val licenseLocalFile = EffectLicenseManager.instance.getLicenseLocalFile()
            CameraApplication.updateEffectResource(context.applicationContext, licenseLocalFile) {
                emitUpdateResult(it)
            }
        }

        return updateSubject
    }

}
