/*
 * A dialog fragment that shows the title and description from the UpdateConfigBean in its
 * arguments. Tapping the update text starts the upgrade through VersionManager. When upgradeType
 * is 2 the dialog is forced: the close button is hidden, the back key is consumed, it cannot be
 * cancelled, and it stays open after the tap. A shared flag tells callers whether any instance has
 * its views up. On dismissal it resets the popular provider's tab index and asks GuideDispatch for
 * its next step, and on view teardown it reports how long the view was shown.
 */
package com.transsion.updatesdk

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.update.ui.UpdateAppBinding
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SizeUtils
import com.tn.module.video.api.IPopularProvider
import com.transsion.guidemanager.GuideDispatch
import logging.Logger2

class UpdateVersionDialog : DialogFragment() {

    companion object {
        /**
         * Shared by all instances. It is set once views are built and cleared in onDestroyView.
         */
        private var showing: Boolean = false
        fun isShowing(): Boolean {
            return showing
        }

        fun create() = UpdateVersionDialog()
    }

    /**
     * Stays null until setupViews reads it from the "update_config" argument.
     */
    private var config: UpdateConfigBean? = null
    private var binding: UpdateAppBinding? = null
    /**
     * Stays at zero until onCreateView sets it; while it is zero, onDestroyView reports a null
     * duration.
     */
    private var shownAtMillis: Long = 0L
    private val provider: IPopularProvider? by lazy {
        ARouter.getInstance().navigation(IPopularProvider::class.java)
    }

    /**
     * Called from onCreateView once binding is inflated. onCreateDialog has already run by then,
     * so the dialog exists for the key listener.
     */
    private fun setupViews() {
        // Retrieve config from arguments
        config = arguments?.getSerializable("update_config") as UpdateConfigBean

        if (isForceUpdate()) {
            binding?.closeButton?.visibility = View.GONE
            // Returning true for the back key consumes it, so back never closes a forced dialog;
            // other keys pass through.
            dialog?.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return@OnKeyListener true
                }
                return@OnKeyListener false
            })
        }

        // A forced dialog stays open, and with channel 2 the button is disabled and shows the
        // updating text so it cannot be tapped again. Otherwise the dialog dismisses first. Both
        // paths then start the upgrade and report the tap.
        binding?.updateText?.setOnClickListener { v ->
            if (isForceUpdate()) {
                if (config?.upgradeChannel == 2) {
                    binding?.updateText?.isEnabled = false
                    binding?.updateText?.text = getString(R.string.updating)
                }
            } else {
                dismissAllowingStateLoss()
            }
            VersionManager.startUpgrade(config, context)
            UpdateSdkDotReporter.reportShow(config?.upgradeTitle)
        }
        binding?.closeButton?.setOnClickListener { dismissAllowingStateLoss() }

        // Update views with config data
        config?.let { cfg ->
            binding?.newVersionText?.text = cfg.upgradeTitle
            binding?.versionDescriptionText?.text = cfg.upgradeDesc
            binding?.versionDescriptionText?.movementMethod =
                ScrollingMovementMethod.getInstance()
        }

        showing = true
    }

    private fun isForceUpdate() = config?.upgradeType == 2

    /**
     * Called from every onResume, so these window settings are applied again each time. For
     * example, 280 dp at density 3 gives 840 px.
     */
    private fun setupWindow() {
        // Set window width and position
        val attributes = dialog?.window?.attributes
        attributes?.apply {
            gravity = Gravity.CENTER
            width = SizeUtils.dp2px(280f)
        }
        dialog?.window?.attributes = attributes

        // A forced dialog cannot be dismissed by an outside touch or a cancel.
        isCancelable = !isForceUpdate()
    }

    /**
     * Returns without showing if isAdded is true or a fragment with this tag is already added.
     * Exceptions are swallowed, so a failed show is silent.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Flushes queued commits so findFragmentByTag also sees a show that is still pending,
            // which stops a second dialog with the same tag.
            manager.executePendingTransactions()
            if (isAdded || manager.findFragmentByTag(tag) != null) {
                return
            }
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style has to be set before super builds the dialog, or the frameless theme would not
        // apply.
        setStyle(STYLE_NO_FRAME, R.style.TNDialog);
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = UpdateAppBinding.inflate(inflater, container, false)

        // Inflate the view binding for the layout

        setupViews()
        shownAtMillis = System.currentTimeMillis()

        // Return the root view

        return binding?.root
    }

    /**
     * Runs on every dismissal path, including dismissAllowingStateLoss. The safe call covers the
     * case where the provider cannot be resolved.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val navigation = ARouter.getInstance()
            .navigation(IPopularProvider::class.java)
        Logger2.log("UpdateVersionDialog", "onDismiss provider=${navigation}")
        navigation?.setTabIndex(-1)
        GuideDispatch.getInstance().dispatchNext()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // For example, shown at 1,000 ms and destroyed at 4,500 ms gives 3,500 ms.
        val duration = if (shownAtMillis > 0L)
            System.currentTimeMillis() - shownAtMillis
        else null
        UpdateSdkDotReporter.reportDuration(duration, config?.upgradeTitle)
        showing = false
    }


    override fun onResume() {
        super.onResume()
        // Set dialog window parameters
        setupWindow()
    }
}
