/*
 * Full-screen preview screen for a list of PreviewInfo items that arrive as a sticky EventBus Pair
 * of start index and list, handed to PreviewListController for display. onCreate creates the
 * shared PreviewViewModel, observes its position and click data, builds the controller, and only
 * then registers on EventBus. Clicks are routed by view id to closing the screen, saving, toggling
 * the download flag and saving, or retrying. Saving asks for storage permissions, then fetches the
 * file through ImageCache into saveCallback, which reports back on the UI thread. onDestroy
 * releases the controller and clears sticky events before unregistering.
 */
package com.talriza.chat.im.media.preview

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.base.page.BasePageActivity
import app.preview2.PreviewListController
import app.preview2.PreviewViewModel
import app.res5.ResId
import app.res5.ResLayout
import com.talriza.chat.R.string as StringRes
import cache.image.FileResultCallback
import cache.image.ImageCache
import app.util2.AndroidUtils
import app.util2.ConfirmDialog
import app.util2.FileUtils2
import app.util2.ToastUtils2
import com.talriza.chat.im.model.util.ChatUtils
import permission.PermissionHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class PreviewMediaActivity : BasePageActivity() {

    companion object {
        /**
         * Passes no extras; the items must be posted as a sticky Pair<Int, List<PreviewInfo>> on
         * the default EventBus.
         */
        fun start(fragment: Fragment) {
            fragment.startActivity(Intent(fragment.requireContext(), PreviewMediaActivity::class.java))
        }
    }

    private lateinit var mMediaFastPreviewUtil: PreviewListController
    private var permissionHelper: PermissionHelper? = null
    private lateinit var previewMediaViewModel: PreviewViewModel

    override fun isLogEnabled(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate and setContentView, so the window is already full screen when
        // the content is first laid out.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(ResLayout.im_preview_media_ui)

        findViewById<View>(ResId.title_back)?.let {
            it.setOnClickListener {
                onBackPressed()
            }
        }
        findViewById<View>(ResId.title_bg)?.let {
            val lp = it.layoutParams
            if (lp is ConstraintLayout.LayoutParams) {
                // Moves the title bar below the status bar, but only when it sits in a
                // ConstraintLayout.
                lp.topMargin = AndroidUtils.getStatusBarHeight(this)
                it.layoutParams = lp
            }
        }
        // Shared with PreviewListController, which publishes position and click events here.
        previewMediaViewModel = ViewModelProvider(this)[PreviewViewModel::class.java]
        previewMediaViewModel.getPositionData().observe(this) {
            onPreviewIndexChanged(it)
        }
        previewMediaViewModel.getPreviewClickData().observe(this) {
            onClickViewChanged(it)
        }
        // Must run before register below, because EventBus delivers a pending sticky event during
        // register, and onEventMainThread would then touch an uninitialised lateinit.
        mMediaFastPreviewUtil = PreviewListController(findViewById(ResId.preview_media), previewMediaViewModel)
        EventBus.getDefault().register(this)
    }

    private fun onPreviewIndexChanged(position: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        mMediaFastPreviewUtil.release()
        // Removes every sticky event on the default bus, not only the preview Pair, so a later
        // launch does not replay this list.
        EventBus.getDefault().removeAllStickyEvents()
        EventBus.getDefault().unregister(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so the helper can call the callback given in saveImage.
        permissionHelper?.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    /**
     * Sticky, so a Pair posted before this activity registered is still delivered; MAIN runs show
     * on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun onEventMainThread(pare: Pair<Int, List<PreviewInfo>>) {
        mMediaFastPreviewUtil.show(this, pare.first, pare.second.toMutableList())
    }

    private fun onClickViewChanged(pair: Pair<View, PreviewInfo?>) {
        when (pair.first.id) {
            ResId.im_chat_image -> {
                onBackPressed()
            }
            ResId.preview_down_status -> {
                saveImage(pair.second)
            }
            ResId.im_preview_loading -> {
                // toggle the start-download flag
                pair.second?.let {
                    // Flips bit 8 and leaves the other bits alone: state 5 becomes 13, and 13
                    // becomes 5 again. A null state stays null.
                    it.state = it.state?.xor(PreviewInfo.STATE_IS_START_DOWNLOAD)
                }
                saveImage(pair.second)
            }
            ResId.im_loading_failed -> {
                mMediaFastPreviewUtil.refreshPending()
            }
        }
    }

    private fun saveImage(info: PreviewInfo?) {
        // A null item does nothing and requests no permission.
        val pi = info ?: return
        // Created once and reused, so onRequestPermissionsResult reaches the same helper that made
        // the request.
        if (permissionHelper == null) {
            permissionHelper = PermissionHelper()
        }
        permissionHelper?.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), object : PermissionHelper.PermissionResultCallback {
            override fun onDenied(isGranted: Boolean, permission: String) {
                showPermissionDeniedDialog(pi, isGranted)
            }

            override fun onGranted() {
                // Prefers originUri and falls back to uri, which may itself be null.
                val uri = pi.originUri ?: pi.uri
                ImageCache.fetchFile(uri, saveCallback)
            }
        })
    }

    /**
     * The flag is the first argument that onDenied received.
     */
    private fun showPermissionDeniedDialog(pi: PreviewInfo, isNeverAskAgain: Boolean) {
        val dialog = ConfirmDialog(this)
        // Wrapped in literal quotes before being inserted into the tip text.
        val settings = "\"" + getString(StringRes.system_settings) + "\""
        val appName = "\"" + getString(StringRes.app_name) + "\""

        val permissionDeniedTips = getString(StringRes.im_permission_deny_save_photo, settings, appName)

        dialog.show(
            this, 0, permissionDeniedTips,
            StringRes.cancel, StringRes.setting, 2, object: ConfirmDialog.ConfirmListener {
                override fun onPositive() {
                    dialog.dismiss()
                }

                override fun onNegative() {
                    // When the flag is false, this opens the app's permission settings; when true,
                    // it runs saveImage again, which asks for the permissions again.
                    if (!isNeverAskAgain) {
                        ChatUtils.openPermissionSettings(this@PreviewMediaActivity, 0)
                    } else {
                        saveImage(pi)
                    }

                    dialog.dismiss()
                }
            }
        )

        dialog.applyButtonStyle()
        dialog.show()
    }

    /**
     * Shared by every save request; results are posted to the UI thread because fetchFile may call
     * back on any thread.
     */
    private val saveCallback = object : FileResultCallback {
        override fun onResult(state: Int, file: File?) {
            if (file != null) {
                FileUtils2.isFileValidWithSize(applicationContext, file, System.currentTimeMillis())
            }
            runOnUiThread {
                mMediaFastPreviewUtil.onStateUpdate(state)
                // States 0 and 1 both refresh the list and show the success toast, -2 shows
                // nothing, and any other value shows the failure toast.
                when (state) {
                    -2 -> {
                    }
                    0 -> {
                        mMediaFastPreviewUtil.refreshIfNeeded(true)
                        ToastUtils2.getInstance().show(this@PreviewMediaActivity, StringRes.im_save_image_success)
                    }
                    1 -> {
                        mMediaFastPreviewUtil.refreshIfNeeded(true)
                        ToastUtils2.getInstance().show(this@PreviewMediaActivity, StringRes.im_save_image_success)
                    }
                    else -> ToastUtils2.getInstance().show(this@PreviewMediaActivity, StringRes.im_save_image_failed)
                }
            }
        }
    }
}
