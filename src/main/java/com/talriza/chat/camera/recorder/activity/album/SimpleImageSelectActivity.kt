/*
 * Lets the user pick one image from device storage, optionally crop it, and hand it back to the
 * caller as a serializable MediaInfo under the "croppic" extra. onBaseCreate wires the views, sets
 * up a four-column grid backed by ImageSelectAdapter, asks for storage access and observes the
 * MediaListViewModel's media and status LiveData. Each media emission is filtered to files that
 * exist and appended to the adapter. Selection state is split between each ImageSelectInfo's
 * haveselected flag and the adapter's multiSelectMode, which SelectionListener keeps in step so
 * that only one item is selected at a time. Activity results for request 14 reload the media, and
 * CROP_REQUEST_CODE results finish with the cropped item.
 */
package com.talriza.chat.camera.recorder.activity.album

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.page.BaseActivity
import permission.PermissionUtils2
import app.util2.AndroidUtils
import app.util2.ToastUtils2
import app.norvolin.ShareConfig
import com.tn.lib.view.DefaultView
import com.talriza.chat.R
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.camera.recorder.common.media.WrapContentGridLayoutManager
import com.talriza.chat.ui.activity.image.ImageCropActivity
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo
import com.talriza.chat.utils.ConfirmDialog
import com.tn.incentives.setSafeClickListener
import app.media.MediaListViewModel
import app.permission.PermissionHelper
import java.io.File

class SimpleImageSelectActivity: BaseActivity() {
    private lateinit var tvTitle: TextView
    private lateinit var tvNext: TextView
    private lateinit var tvPreview: TextView
    private lateinit var ivBack: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var vsPermission: ViewStub
    private lateinit var defaultView: DefaultView
    private lateinit var rlyPreview: RelativeLayout
    private lateinit var adapter: ImageSelectAdapter

    private var permissionView: View? = null
    private var permissionDialog : ConfirmDialog? = null
    private val viewModel: MediaListViewModel by viewModels()
    private var selectType: Int = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
    /**
     * Starts true and is cleared by loadMedia, so onResume triggers a load only until the first
     * loadMedia call.
     */
    private var autoLoadOnResume = true

    override fun initView(inState: Bundle?) {
    }

    override fun initData(inState: Bundle?) {
    }

    override fun onBaseCreate(inState: Bundle?) {
        setTranslucentStatus(true, false)
        setContentView(R.layout.activity_simple_image_select)
        tvTitle = findViewById(com.talriza.chat.net.R.id.tv_title)
        tvNext = findViewById(R.id.tv_next)
        // Next returns the first item flagged haveselected as-is, without cropping; with nothing
        // selected the click does nothing.
        tvNext.setSafeClickListener {
            val selectedData = adapter.data.firstOrNull { it.haveselected }
            if (selectedData != null) {
                returnResult(selectedData.mediaInfo)
            }
        }
        tvPreview = findViewById(R.id.tv_preview)
        // Preview sends the same selected item to the cropper instead of returning it directly.
        tvPreview.setSafeClickListener {
            val selectedData = adapter.data.firstOrNull { it.haveselected }
            if (selectedData != null) {
                cropImage(selectedData)
            }
        }
        ivBack = findViewById(com.talriza.chat.net.R.id.iv_back)
        ivBack.setSafeClickListener { onBackPressed() }

        defaultView = findViewById(R.id.default_view)
        styleDefaultView(defaultView)
        rlyPreview = findViewById(R.id.rly_preview)
        vsPermission = findViewById(R.id.view_stub_permission)
        recyclerView = findViewById(R.id.recyclerview)
        adapter = ImageSelectAdapter(this, imageItemListener = SelectionListener())
        recyclerView.layoutManager = WrapContentGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter

        // Media loads here only when requestStorage returns true; otherwise loading is left to
        // onRequestPermissionsResult, onResume or the permission view's button.
        if (PermissionHelper.requestStorage(this)) {
            loadMedia()
        }

        // LiveData hands the latest value to an observer once it becomes active, so a result
        // posted by the load above is still delivered.
        viewModel.mediaLiveData.observe(this) {
            refreshList(it)
        }
        viewModel.statusLiveData.observe(this) {
            onPermissionStateChanged(it)
        }
    }

    /**
     * Feeds a 540x960 base size plus the screen width and content height to
     * computeDefaultImageSize; cropImage uses the result only if it holds exactly two positive
     * values.
     */
    fun getCropSize(): IntArray {
        val params =  AndroidUtils.computeDefaultImageSize(540, 960,
            AndroidUtils.getRealScreenWidth(this), AndroidUtils.getContentHeight(this))
        return params
    }

    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 14: back from the permission settings page
        if (requestCode == 14) {
            // Reloads only if the user actually granted storage access on the settings page.
            if (PermissionUtils2.hasStoragePermissions(this)) {
                loadMedia()
            }
        } else if (data != null && requestCode == CROP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A RESULT_OK crop result must carry extras, because the !! throws otherwise; the
            // MediaInfo under "croppic" is forwarded unchanged through returnResult.
            val bundle = data.extras!!
            val mediaInfo = bundle.getSerializable("croppic") as MediaInfo?
            if (mediaInfo != null) {
                returnResult(mediaInfo)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        permissionDialog?.dismiss()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for any request code other than 1002 are ignored.
        if (requestCode != 1002) {
            return
        }
        // Each granted entry triggers its own load, passing whether all results were granted; the
        // first denied entry stops the loop. For example, [GRANTED, DENIED] loads once and then
        // handles the denial.
        for (result in grantResults) {
            when (result) {
                PackageManager.PERMISSION_GRANTED -> {
                    viewModel.loadMedia(this, selectType,
                        PermissionUtils2.verifyPermissions(grantResults))
                }
                PackageManager.PERMISSION_DENIED -> {
                    val permission = if (permissions.isNotEmpty()) permissions[0] else ""
                    permission ?: return
                    showPermissionView()
                    // When no rationale is due, a dialog pointing to system settings is shown;
                    // otherwise storage access is requested again.
                    val shouldShowRationale = shouldShowRequestPermissionRationale(permission)
                    if (!shouldShowRationale) {
                        showPermissionDialog(shouldShowRationale)
                    } else {
                        PermissionHelper.requestStorage(this)
                    }
                    break
                }
                else -> {
                    continue
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (autoLoadOnResume && (PermissionUtils2.hasStoragePermissions(this))) {
            loadMedia()
        }
    }

    override fun isPageLogEnabled(): Boolean {
        return false
    }

    private fun showPermissionView() {
        // A ViewStub can be inflated only once, so the inflated view is cached and later calls
        // just make it visible.
        if (permissionView == null) {
            permissionView = vsPermission.inflate()
            permissionView?.findViewById<View>(R.id.request_permission)
                ?.setOnClickListener { view -> onPermissionViewClick(this, view) }
        }
        permissionView?.visibility = View.VISIBLE
    }

    private fun hidePermissionView() {
        permissionView?.visibility = View.GONE
    }

    /**
     * If access is already held this loads directly; otherwise settings open with request code 14,
     * which onActivityResult handles.
     */
    private fun onPermissionViewClick(activity: SimpleImageSelectActivity, view: View) {
        if (PermissionUtils2.hasStoragePermissions(activity)) {
            loadMedia()
        } else {
            PermissionHelper.openPermissionSettings(activity, 14)
        }
    }

    /**
     * The empty view and the preview area are always shown mutually exclusively.
     */
    private fun setEmptyViewVisible(show: Boolean) {
        if (!show) {
            defaultView.visibility = View.GONE
            rlyPreview.visibility = View.VISIBLE
        } else {
            defaultView.visibility = View.VISIBLE
            rlyPreview.visibility = View.GONE
        }
    }

    private fun showPermissionDialog(shouldShowRationale: Boolean) {
        // permissionDialog is never reset to null after dismissal, so this dialog appears at most
        // once per activity instance.
        if (permissionDialog != null) {
            return
        }
        permissionDialog = ConfirmDialog(this)
        val settingsName = getString(com.talriza.chat.net.R.string.system_settings)
        val appName = getString(com.aliyun.quview.R.string.app_name)
        val text = getString(R.string.permission_album, "\"$settingsName\"", "\"$appName\"")
        permissionDialog!!.showWithText(this, 0, text, com.talriza.chat.net.R.string.cancel,
            com.talriza.chat.net.R.string.setting, ShareConfig.dialogStyle,
            object : ConfirmDialog.ConfirmCallback {
                override fun onRight() {
                    // The right button opens settings only in the non-rationale case; both buttons
                    // dismiss the dialog.
                    if (!shouldShowRationale) {
                        PermissionHelper.openPermissionSettings(this@SimpleImageSelectActivity, 14)
                    }
                    permissionDialog?.dismiss()
                }

                override fun onLeft() {
                    permissionDialog?.dismiss()
                }
            })
        permissionDialog!!.styleRightButton()
        permissionDialog!!.show()
    }

    // -2 shows the permission view, 0 the loaded list, 1 the empty view
    private fun onPermissionStateChanged(status: Int?) {
        // Any other status, including null, leaves the views unchanged.
        when (status) {
            -2 -> showPermissionView()
            0 -> {
                hidePermissionView()
                setEmptyViewVisible(false)
            }
            1 -> setEmptyViewVisible(true)
        }
    }

    /**
     * Items are appended rather than replacing the list, and their indices continue from the
     * current item count. The empty view is hidden even when nothing is appended; only status 1
     * shows it.
     */
    private fun refreshList(list: List<MediaInfo>) {
        val dataList = buildImageSelectList(list, adapter.itemCount)
        adapter.appendData(dataList)
        setEmptyViewVisible(false)
    }

    /**
     * Null or empty paths and files that no longer exist are dropped without consuming an index.
     * For example, with 8 items already in the adapter and 3 new entries whose second file is
     * missing, the kept items get indices 8 and 9.
     */
    private fun buildImageSelectList(list: List<MediaInfo>, startIndex: Int) : List<ImageSelectInfo> {
        val resultList : MutableList<ImageSelectInfo> = mutableListOf()
        var index = startIndex
        list.forEach {
            val path = it.filePath
            if (!path.isNullOrEmpty()) {
                var hasResource = false
                val file = File(path)
                if (file.exists()) {
                    hasResource = true
                }
                if (hasResource) {
                    val item = ImageSelectInfo(it, index++)
                    resultList.add(item)
                }
            }
        }
        return resultList
    }

    /**
     * The flag is cleared first so that a later onResume does not start a second load.
     */
    private fun loadMedia() {
        autoLoadOnResume = false
        viewModel.loadMedia(this, selectType, true)
    }

    private fun styleDefaultView(defaultView: DefaultView) {
        defaultView.setStyle(DefaultView.DefaultViewStyle.STYLE_IMAGE_DES)
        // Applies a 60dp top padding, converted to pixels for this screen.
        defaultView.setPadding(0, AndroidUtils.dpToPxInt(this, 60), 0, 0)
        val descr = defaultView.context.resources.getText(R.string.no_content)
        defaultView.setDescText(descr)
        defaultView.setDefaultImage(R.mipmap.video_album_empty_icon)
        defaultView.setBackgroundColor(Color.WHITE)
    }

    private fun cropImage(itemData: ImageSelectInfo) {
        // Returns silently when the path is missing or the computed crop size is unusable.
        val path = itemData.mediaInfo?.filePath
        if (path.isNullOrEmpty()) {
            return
        }
        val uri = Uri.fromFile(File(path))
        val size = getCropSize()
        // A size array of any other length yields 0, which the check below treats as unusable.
        val w = if (size.size == 2) size[0] else 0
        val h = if (size.size == 2) size[1] else 0

        if (w <= 0 || h <= 0) {
            return
        }
        // The crop result comes back to onActivityResult under CROP_REQUEST_CODE.
        ImageCropActivity.startForBottomNext(this,uri,CROP_REQUEST_CODE,w,h,itemData.mediaInfo,true)
    }

    /**
     * Used for both uncropped and cropped picks: it finishes the activity with RESULT_OK and the
     * MediaInfo stored under "croppic".
     */
    private fun returnResult(mediaInfo: MediaInfo) {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable("croppic", mediaInfo)
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private inner class SelectionListener: ImageItemListener {
        override fun isSelectable(position: Int, item: ImageSelectInfo): Boolean {
            // Items are selectable only while no item is currently selected.
            return !adapter.multiSelectMode
        }

        override fun onItemClick(position: Int, item: ImageSelectInfo) {
            // Tapping the selected item clears it and disables Next and Preview. Tapping another
            // item while one is selected shows a toast and returns without changing anything.
            // Otherwise the tapped item becomes the single selection and both buttons are enabled.
            val preSelected = adapter.multiSelectMode
            if (item.haveselected) {
                item.haveselected = false
                adapter.multiSelectMode = false
                tvNext.isEnabled = false
                tvPreview.isEnabled = false
            } else {
                if (preSelected) {
                    ToastUtils2.getInstance().show(this@SimpleImageSelectActivity, R.string.the_most_select)
                    return
                }
                item.haveselected = true
                adapter.multiSelectMode = true
                tvNext.isEnabled = true
                tvPreview.isEnabled = true
            }
            // A full refresh is needed because multiSelectMode affects whether every cell is
            // selectable, not just the tapped one.
            adapter.notifyDataSetChanged()
        }

        override fun onItemEditClick(position: Int, item: ImageSelectInfo) {
            cropImage(item)
        }
    }

    companion object {
        /**
         * The request code used for launching the cropper and for matching its result.
         */
        private val CROP_REQUEST_CODE = 100

        @JvmStatic
        fun start(fragment: Fragment, requestCode: Int) {
            // Nothing is started when the fragment has no context.
            val context = fragment.context ?: return
            // The picked MediaInfo is delivered to the fragment's onActivityResult under the
            // caller's requestCode.
            val intent = Intent(context, SimpleImageSelectActivity::class.java)
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
