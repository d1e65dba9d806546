/*
 * Keeps one shared wrapper around a DynamicSoHttpImpl, and every entry point does nothing while
 * DynamicSoManager reports dynamic so as disabled. The impl is created on the first enabled init
 * or request and then reused, and either call sets the initialized flag that reinit requires
 * before it calls init again.
 */
package com.talriza.chat.dynamicso

import android.content.Context
import com.galviza.effect.dynamicso.DynamicSoHttpImpl
import com.galviza.effect.dynamicso.DynamicSoManager
import com.galviza.effect.dynamicso.IDynamicHttpCallback
import com.galviza.effect.dynamicso.IFunction
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Lazily creates the dynamic so HTTP implementation and forwards init and request calls to it
 * while dynamic so loading is enabled.
 */
class DynamicSoHttp {

    private val initialized = AtomicBoolean(false)
    private var httpImpl: IFunction? = null

    companion object {
        /**
         * SYNCHRONIZED mode makes concurrent getInstance callers share a single DynamicSoHttp.
         */
        private val instance: Lazy<DynamicSoHttp> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DynamicSoHttp()
        }

        fun getInstance(): DynamicSoHttp {
            return instance.value
        }
    }

    fun init(context: Context) {
        if (DynamicSoManager.instance.isDynamicSoEnable()) {
            if (httpImpl == null) {
                httpImpl = DynamicSoHttpImpl()
            }
            httpImpl?.initHttp(context)
            // The flag is set only after initHttp returns, so if initHttp throws, later reinit
            // calls stay no-ops.
            initialized.set(true)
        }
    }

    fun reinit(context: Context) {
        if (DynamicSoManager.instance.isDynamicSoEnable()) {
            // A reinit that comes before any enabled init or request is ignored.
            if (initialized.get()) init(context)
        }
    }

    fun request(context: Context, callback: IDynamicHttpCallback) {
        if (DynamicSoManager.instance.isDynamicSoEnable()) {
            if (httpImpl == null) {
                httpImpl = DynamicSoHttpImpl()
            }
            httpImpl?.requestHttp(context, callback)
            // request also sets the flag, so a later reinit runs initHttp even if init was never
            // called.
            initialized.set(true)
        }
    }
}
