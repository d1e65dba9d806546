/*
 * Startup callbacks that a process-specific initializer implements.
 */
package com.talriza.chat.startup

import android.content.Context

interface StartupHook {
    fun attach(context: Context)
    fun create(context: Context)
}
