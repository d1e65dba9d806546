/*
 * Hosts a tabbed album picker for the MV cut flow: it reads DefaultAlbumOptions from the launching
 * intent, passes them to MvCutAlbumViewModel and builds one MvCutAlbumFragment page per AlbumTab.
 * The toolbar can start a system video capture into a temporary FileProvider file. That recording,
 * and image and video crop results, are fed back into the view model's LiveData. View-model
 * LiveData drives the activity the other way: a selection change may add the bottom panel, and an
 * image MediaInfo starts an image crop. Permission results and successful activity results go to
 * MvCutPermissionHelper first.
 */
package com.talriza.chat.camera.mvcut.album

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tn.lib.view.ToolBar
import com.talriza.chat.R
import com.talriza.chat.base.app.BaseApp
import com.talriza.chat.camera.mvcut.MvCutNavigator
import com.talriza.chat.camera.mvcut.album.vm.MvCutAlbumViewModel
import com.talriza.chat.camera.mvcut.album.vm.MvCutPermissionHelper
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.camera.recorder.common.util.VideoComposer
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.utils.VideoFileUtils
import app.util2.ToastUtils2
import app.file.MediaInfoUtils
import app.permission.PermissionHelper
import app.base.page.BaseActivity
import permission.PermissionUtils2
import video.info.VideoInfoExtractor
import com.tn.incentives.hide
import java.io.File

class MvCutAlbumSelectActivity : BaseActivity() {

    companion object {
        /**
         * Starts the picker for a result, unless VideoComposer is busy, in which case only a toast
         * is shown and nothing is launched.
         */
        fun launch(
            activity: FragmentActivity,
            requestCode: Int,
            options: AlbumOptionsBuildr,
        ) {
            if (VideoComposer.getInstance().isComposing) {
                ToastUtils2.getInstance().showOnActivity(activity, R.string.ytf_composer_toast_processing)
                return
            }
            val intent = Intent(activity, MvCutAlbumSelectActivity::class.java).apply {
                putExtra("key_options", options.build())
            }
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Fragment variant that takes a builder lambda, so the result returns to the fragment's
         * onActivityResult; if the fragment has no activity attached, nothing happens and no toast
         * is shown.
         */
        fun launchFromFragment(
            fragment: Fragment,
            requestCode: Int,
            options: AlbumOptionsBuildr.() -> Unit,
        ) {
            if (VideoComposer.getInstance().isComposing) {
                ToastUtils2.getInstance().show(
                    (fragment.context ?: BaseApp.getInstance().applicationContext),
                    R.string.ytf_composer_toast_processing
                )
                return
            }
            val activity = fragment.activity
            if (activity != null) {
                fragment.startActivityForResult(createIntent(activity, buildOptions(options)), requestCode)
            }
        }


        private fun createIntent(activity: FragmentActivity, options: DefaultAlbumOptions): Intent {
            return Intent(activity, MvCutAlbumSelectActivity::class.java).apply {
                putExtra("key_options", options)
            }
        }

        private fun buildOptions(
            options: AlbumOptionsBuildr.() -> Unit
        ): DefaultAlbumOptions {
            // Applies the caller's lambda to a fresh builder, so any option the lambda leaves
            // untouched keeps the builder's default.
            val builder = AlbumOptionsBuildr()
            options(builder)
            return builder.build()
        }
    }

    private val viewModel: MvCutAlbumViewModel by viewModels()

    lateinit var viewPager: ViewPager2
    lateinit var tabLayout: TabLayout

    /**
     * Target file of the pending camera capture, set in launchCamera and read back when result
     * code 100 arrives.
     */
    private var videoFile: File? = null

    lateinit var permissionDelegate: MvCutPermissionHelper

    lateinit var albumOptions: DefaultAlbumOptions


    override fun isPageLogEnabled(): Boolean {
        return false
    }

    override fun initData(savedInstanceState: Bundle?) {
        PermissionHelper.requestStorage(this)
        viewModel.selectedItems.observe(this) {
            // The emitted selection is only a trigger: the panel is shown only when extraData is
            // tagged MV_CUT and its inner pair holds a non-null MvDetailInfo. The lateinit
            // albumOptions must already be set when this observer first receives a value.
            albumOptions.extraData?.takeIf { it.first == ExtraType.MV_CUT }?.second?.takeIf {
                it.first != null
            }?.run {
                showBottomPanel(first!!, second)
            }
        }
        viewModel.mediaInfo.observe(this) {//裁剪要用
            // Only images are sent to the crop screen here, with request code 101, whose result is
            // handled in onActivityResult.
            if (with(MediaInfoUtils) { it.isImage() }) {
                MvCutNavigator.startImageCrop(this, null, 101, it)
            } else if (with(MediaInfoUtils) { it.isVideo() }) {
                // videos are not cropped here
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Throws if the extra is missing or is not a DefaultAlbumOptions, so the activity cannot
        // run without options from launch or launchFromFragment.
        albumOptions = requireNotNull(intent?.getSerializableExtra("key_options") as? DefaultAlbumOptions)
        viewModel.initAlbumOptions(albumOptions)

        findViewById<ToolBar>(R.id.tool_bar).apply {
            setTitleText(
                resources.getString(
                    R.string.album
                )
            )

            setIvBackOnClickListener {
                onBackPressed()
            }
            // INVISIBLE rather than GONE keeps the button's space in the toolbar layout when
            // system recording is disabled.
            setIvRightAction1Visible(if (viewModel.albumOptions.systemVideoRecord) View.VISIBLE else View.INVISIBLE)
            setIvRightAction1ImageResource(R.drawable.ytf_icon_post_video_local_take_a_video)
            setIvRightAction1OnClickListener {
                // If the selection LiveData has no value yet, the tap does nothing. Example: with
                // maxSelectSize 3, two selected items open the camera and three show the limit
                // toast.
                viewModel.selectedItems.value?.run {
                    if (size < albumOptions.maxSelectSize) {
                        launchCamera()
                    } else {
                        showToast(R.string.ytf_post_video_local_selection_tips)
                    }
                }

            }
        }

        viewPager = findViewById(R.id.view_pager)
        tabLayout = findViewById(R.id.tab_layout)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                applyTabTextStyle(tab)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                applyTabTextStyle(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                applyTabTextStyle(tab)
            }

        })
        val itemTabs = arrayListOf<AlbumTab>().apply {
            addAll(viewModel.albumOptions.tabs)
        }

        viewPager.adapter = MvCutAlbumPagerAdapter(this, itemTabs)

        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.setText(itemTabs[position].contentResId)
        }.attach()
        // ViewPager2 rejects limits below 1 other than its default marker, so one tab gives 1, and
        // three tabs give 2, keeping every other page alive.
        viewPager.offscreenPageLimit = Math.max(itemTabs.size - 1, 1)
        if (itemTabs.size == 1) {
            tabLayout.hide()
        } else {
            val defaultSelectPosition = viewModel.albumOptions.defaultSelectPosition
            // An out-of-range default position is ignored and the pager stays on the first tab;
            // false switches without the scroll animation.
            if (defaultSelectPosition >= 0 && defaultSelectPosition < itemTabs.size) {
                viewPager.setCurrentItem(defaultSelectPosition, false)
            }
        }
        // Both result callbacks below go through this delegate, so it has to be created here
        // before any result can arrive.
        permissionDelegate = MvCutPermissionHelper(this, CameraPermissionCallback())
    }

    override fun initArguments(savedInstanceState: Bundle?) {
        setTranslucentStatus(true, true)
        // The findViewById calls in initView rely on this layout already being set.
        setContentView(R.layout.ytf_activity_mv_cut_album_select)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Cancelled results, and results without data other than a camera capture, stop here,
            // so the permission delegate only sees successful results.
            resultCode != RESULT_OK || (data == null && requestCode != 100) -> {
                return
            }
        }
        // A null Intent only gets this far for a camera capture, because the capture writes to
        // EXTRA_OUTPUT and the result may carry no data.
        val data = data ?: Intent()
        permissionDelegate.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                if (videoFile != null && videoFile?.path?.isNotEmpty() == true) {
                    val videoFile = videoFile ?: return
                    // A cancelled or failed recording can leave no file at the path, in which case
                    // nothing is selected.
                    if (!File(videoFile.path).exists()) {
                        return
                    }
                    val videoInfo =
                        VideoInfoExtractor.toBaseVideoInfo(File(videoFile.path), this)
                    val mediaInfo = MediaInfo().apply {
                        // The extracted duration is truncated to an Int, and the MIME type is
                        // fixed to video/mp4 whatever the camera app produced.
                        duration = videoInfo.duration.toInt()
                        filePath = videoInfo.path
                        mimeType = "video/mp4"
                    }
                    viewModel.selectedSourceItem.value = VideoAlbumItem(mediaInfo, false)
                }

            }
            101 -> {
                // Result of the image crop started by the mediaInfo observer; both crop codes
                // publish to the same cropMediaInfo LiveData.
                val mediaInfo = data.extras?.getSerializable("croppic") as? MediaInfo
                mediaInfo?.run {
                    viewModel.cropMediaInfo.value = this
                }
            }
            102 -> {
                val mediaInfo = data.extras?.getSerializable("KEY_CROP_VIDEO_INFO") as? MediaInfo
                mediaInfo?.run {
                    viewModel.cropMediaInfo.value = this
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun launchCamera() {
        // Nothing to record with on devices without a camera
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return
        }

        // Without permission this only asks for it; a grant comes back through
        // onRequestPermissionsResult to CameraPermissionCallback, which calls launchCamera again.
        if (!PermissionUtils2.hasCameraPermission(this)) {
            PermissionHelper.requestCamera(this)
        } else {
            val file = File(VideoFileUtils.createTempVideoPath(this))
            // The authority must match a FileProvider declared for this package, and the temp path
            // must sit under its configured paths, or this call throws.
            val uri = FileProvider.getUriForFile(
                this,
                packageName + ".fileprovider",
                file
            )
            // Stored before the capture starts, even if no camera app resolves below.
            videoFile = file
            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // The system capture intent reads this limit in seconds, so recordings stop at 20
            // seconds.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20)

            val resolveActivity = intent.resolveActivity(packageManager)
            // With no app to handle video capture, the tap silently does nothing.
            if (resolveActivity != null) {
                startActivityForResult(intent, 100)
            }
        }
    }

    private fun showBottomPanel(targetMvInfo: MvDetailInfo, items: List<MvItemData>) {
        // Using the class name as the tag keeps at most one panel, even though every selection
        // change calls this method. commit() is asynchronous, so a second call made before the
        // transaction runs would not find the tag yet.
        val tag = MvCutAlbumBottomPanelFragment::class.java.canonicalName
        if (supportFragmentManager.findFragmentByTag(tag) != null) {
            return
        }
        val fragment = MvCutAlbumBottomPanelFragment.newInstance(targetMvInfo, items)
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()

        transaction.add(
            R.id.bottom_panel_container,
            fragment, tag
        )
        transaction.commit()
    }

    inner class CameraPermissionCallback : MvCutPermissionHelper.PermissionCallback {
        /**
         * Each permission update is copied straight into loadingState.
         */
        override fun onPermissionUpdated(granted: Boolean) {
            viewModel.loadingState.value = granted
        }

        override fun onCameraPermissionResult(granted: Boolean) {
            if (granted) {
                launchCamera()
            }
        }
    }

    /**
     * FragmentStateAdapter creates fragments on demand and may recreate them from saved state, so
     * each page is built only from its AlbumTab.
     */
    class MvCutAlbumPagerAdapter(
        fragmentActivity: FragmentActivity,
        private val items: List<AlbumTab>,
    ) : FragmentStateAdapter(fragmentActivity) {
        override fun getItemCount(): Int {
            return items.size
        }

        override fun createFragment(position: Int): Fragment {
            return MvCutAlbumFragment.newInstance(items[position])
        }
    }

    /**
     * Called on select, unselect and reselect, so each tab's text is rebuilt with a style matching
     * its current state. Example: " Photos " when selected becomes "Photos" with a bold span over
     * all 6 characters.
     */
    private fun applyTabTextStyle(tab: TabLayout.Tab?) {
        tab?.text?.let {
            val baseline = if (tab.isSelected) Typeface.BOLD else Typeface.NORMAL

            val spannableString = SpannableString(tab.text.toString().trim())
            spannableString.setSpan(
                StyleSpan(baseline),
                0,
                tab.text.toString().trim().length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tab.text = spannableString
        }
    }
}
