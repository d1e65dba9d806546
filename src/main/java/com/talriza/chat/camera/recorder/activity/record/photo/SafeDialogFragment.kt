/*
 * Transparent, frameless DialogFragment that guards show and dismiss against finishing activities
 * and repeated calls. showSafely sets isShowing before show(), and onDismiss clears it, so a
 * second showSafely made before dismissal is ignored. Exceptions from show or dismiss are printed,
 * not thrown.
 */
package com.talriza.chat.camera.recorder.activity.record.photo

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.talriza.chat.R

class SafeDialogFragment : DialogFragment() {
    private var isShowing: Boolean = false

    fun dismissSafely() {
        try {
            // dialog is null until onCreateDialog has run; in that case nothing is dismissed.
            if (dialog != null) {
                dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun showSafely(context: Context, tag: String) {
        if (context is FragmentActivity) {
            val activity = context as FragmentActivity
            if (!activity.isFinishing && !activity.isDestroyed) {
                try {
                    // isAdded can still be false right after show(), because the fragment
                    // transaction commits asynchronously; the isShowing flag covers that gap.
                    if (!isAdded && !this.isShowing) {
                        this.isShowing = true
                        this.show(activity.supportFragmentManager, tag)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Reset so that a later showSafely can try again after a failed show.
                    this.isShowing = false
                }

            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        isShowing = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.thin_dialog)
        val dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.transparent_template, container, false)
    }
}
