/*
 * Shows a centered, cancelable location guide dialog with two buttons. Each click passes the guide
 * type to the callback and then dismisses the dialog. showGuide checks that the host activity is
 * alive, and showIfNotShowing flushes pending transactions and skips the show if the dialog is
 * already added or its tag is present. show repeats those checks before calling super.show. Any
 * dismissal resets the popular tab index to -1 and deactivates GuideDispatch. The guideShown flag
 * lives in the companion, so every instance shares it: it becomes true when the view is built and
 * false on dismiss or view destruction.
 */
package com.talriza.chat.location

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SizeUtils
import com.tn.module.video.api.IPopularProvider
import com.transsion.guidemanager.GuideDispatch
import com.talriza.chat.R

import display.DisplayHelper

class LocationGuideDialog : DialogFragment() {

    /**
     * Set only through setCallback; if it was never set, the buttons just dismiss.
     */
    private var callback: LocationGuideCallback? = null
    private var shownTimeMillis: Long = 0
    private var hostContext: Context? = null

    /**
     * Defaults to 1; type 2 also calls DisplayHelper.update in onResume.
     */
    private var guideType = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with a null parent, so the root's XML layout params are not resolved against a
        // container; the window size comes from applyWindowLayout instead.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_location_guide, null)
        bindClickListeners(view)
        shownTimeMillis = System.currentTimeMillis()
        return view
    }

    /**
     * Call this before the dialog is shown: type is handed back to the callback and decides
     * whether onResume calls DisplayHelper.update.
     */
    fun setCallback(callback: LocationGuideCallback, type: Int) {
        this.callback = callback
        guideType = type
    }

    override fun onDestroyView() {
        super.onDestroyView()
        guideShown = false
    }

    /**
     * Hosts that are not a FragmentActivity, or that are finishing or destroyed, are skipped
     * without any signal, and exceptions are printed instead of thrown.
     */
    fun showGuide(context: Context?, tag: String?) {
        if (context !is FragmentActivity) {
            return
        }
        if (context.isFinishing || context.isDestroyed) {
            return
        }
        try {
            // Kept so that show can check the host again before showing.
            hostContext = context
            val fragmentManager = context.supportFragmentManager
            showIfNotShowing(fragmentManager, tag)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, when the dialog's window exists, so the gravity and width hold
        // after the dialog is recreated.
        applyWindowLayout()
        if (guideType == 2) {
            DisplayHelper.update(context, true)
        }
    }

    /**
     * Every path that doesn't reach super.show calls deactivate, so GuideDispatch is released when
     * the guide is skipped.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val context = hostContext
            // hostContext is only set in showGuide, so calling show directly without showGuide
            // always takes this early return.
            if (context !is FragmentActivity || context.isFinishing || context.isDestroyed) {
                GuideDispatch.getLazyInstance().deactivate()
                return
            }
            // Flushes queued transactions so that a show committed just before is visible to
            // isAdded and findFragmentByTag.
            manager.executePendingTransactions()
            // Repeats the checks of showIfNotShowing, because show can also be called directly.
            if (isAdded || manager.findFragmentByTag(tag) != null) {
                GuideDispatch.getLazyInstance().deactivate()
                return
            }
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            GuideDispatch.getLazyInstance().deactivate()
            e.printStackTrace()
        } catch (e: Exception) {
            GuideDispatch.getLazyInstance().deactivate()
            e.printStackTrace()
        }
    }

    private fun bindClickListeners(view: View) {
        val btnLeft = view.findViewById<TextView>(R.id.btn_left)
        val btnRight = view.findViewById<TextView>(R.id.btn_right)



        if (btnLeft != null) {
            btnLeft.setOnClickListener { onFirstButtonClick(this, it) }
        }

        if (btnRight != null) {
            btnRight.setOnClickListener { onSecondButtonClick(this, it) }
        }
        // Set while the view is built rather than when the window actually appears.
        guideShown = true
    }

    override fun dismiss() {
        super.dismiss()
        guideShown = false
    }

    /**
     * Runs for button dismissals and for cancels alike, because isCancelable is true; the tab
     * reset is skipped when ARouter returns no provider.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val popularProvider =
            ARouter.getInstance().navigation(IPopularProvider::class.java)
        if (popularProvider != null) {
            popularProvider.setTabIndex(-1)
        }
        GuideDispatch.getLazyInstance().deactivate()
    }

    private fun applyWindowLayout() {
        // Both lp and window are null when the dialog or its window is missing, and then nothing
        // is changed.
        val lp = dialog?.window?.attributes
        if (lp != null) {
            lp.gravity = Gravity.CENTER
            // 280 dp converted to pixels for the current screen density.
            lp.width = SizeUtils.dp2px(280f)
        }
        val window = dialog?.window
        if (window != null) {
            window.attributes = lp
        }
        isCancelable = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style must be set before super.onCreateDialog, so the dialog is built with it.
        setStyle(STYLE_NO_FRAME, com.talriza.chat.net.R.style.TNDialog)
        return super.onCreateDialog(savedInstanceState)
    }

    private fun showIfNotShowing(manager: FragmentManager, tag: String?) {
        try {
            manager.executePendingTransactions()
            if (isAdded) {
                return
            }
            if (manager.findFragmentByTag(tag) == null) {
                show(manager, tag)
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isGuideShown(): Boolean {
        return guideShown
    }

    companion object {

        fun newInstance(): LocationGuideDialog {
            return LocationGuideDialog()
        }

        /**
         * Shared across all instances in the process, so isGuideShown reflects whichever instance
         * changed it last.
         */
        private var guideShown = false


        /**
         * The callback may be null; dismiss runs regardless.
         */
        private fun onFirstButtonClick(dialog: LocationGuideDialog, view: View?) {
            dialog.callback?.onPrimaryClick(dialog.guideType)
            dialog.dismiss()
        }

        /**
         * Mirrors the first button but calls onSecondaryClick.
         */
        private fun onSecondButtonClick(dialog: LocationGuideDialog, view: View?) {
            dialog.callback?.onSecondaryClick(dialog.guideType)
            dialog.dismiss()
        }

    }


}
