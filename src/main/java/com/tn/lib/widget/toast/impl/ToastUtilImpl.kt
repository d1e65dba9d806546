/*
 * Shows toast messages through ToastController: init hands it the Application, and instance gives
 * one shared object whose showResource and showMessage both call showToast. showToast sets the
 * layout, then any gravity and offsets, then the text.
 */
package com.tn.lib.widget.toast.impl

import android.app.Application
import com.tn.lib.widget.toast.core.ToastController
import com.talriza.chat.R
import app.toast.ToastDelegate

class ToastUtilImpl : ToastDelegate {

    companion object {
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ToastUtilImpl() }
        val instance: ToastUtilImpl
            get() = instanceLazy.value

        fun init(application: Application) {
            ToastController.init(application)
        }
    }

    // A value of 0 keeps the default layout, position or text source.
    private fun showToast(
        text: CharSequence,
        textRes: Int,
        gravity: Int,
        xOffset: Int,
        yOffset: Int,
        layoutRes: Int
    ) {
        // Each call sets a layout, so a custom one from an earlier call is replaced by the
        // default.
        if (layoutRes != 0) {
            ToastController.setLayout(layoutRes)
        } else {
            ToastController.setLayout(R.layout.libui_common_toast_layout)
        }
        if (gravity != 0 || xOffset != 0 || yOffset != 0) {
            ToastController.setGravity(gravity, xOffset, yOffset)
        }
        // A nonzero resource id wins, so the empty text that showResource passes is never used.
        if (textRes != 0) {
            ToastController.setTextRes(textRes)
        } else {
            ToastController.setText(text)
        }
    }

    override fun showResource(textRes: Int) {
        showToast("", textRes, 0, 0, 0, 0)
    }

    override fun showMessage(text: CharSequence) {
        showToast(text, 0, 0, 0, 0, 0)
    }
}
