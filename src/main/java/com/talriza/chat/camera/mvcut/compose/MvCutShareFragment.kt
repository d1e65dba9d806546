/*
 * Shows a horizontal row of share targets for a composed clip and sends a tapped target either to
 * the publish screen or to an external app. The compose result comes from the activity-scoped view
 * model. It enables the adapter and supplies the upload info used for the watermark request and
 * the publish extras. For non-post targets, the first tap asks the view model for a watermarked
 * video and remembers the item in pendingItem. A VideoSelectedState then stores videoPath and
 * shares that item, while ProgressState and ErrorState drive the progress dialog. Once videoPath
 * is set, later taps share at once, and each external share reports an event before launching the
 * target.
 */
package com.talriza.chat.camera.mvcut.compose

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.permission.PermissionHelper
import app.storage2.EffectReportUtil
import app.util2.FileUtils2
import com.tn.lib.widget.dialog.ProgressDialogHelper
import com.galviza.LannetroEditorConfig
import com.talriza.chat.R
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.camera.mvcut.preview.MvCutBottomPreviewFragment
import com.talriza.chat.camera.mvcut.vm.ErrorState
import com.talriza.chat.camera.mvcut.vm.MvCutShareViewModel
import com.talriza.chat.camera.mvcut.vm.ProgressState
import com.talriza.chat.camera.mvcut.vm.VideoSelectedState
import com.talriza.chat.camera.recorder.activity.publish.PublishActivity
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.ui.share.ShareVideoMentor
import com.talriza.chat.utils.CommonUtils
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.launch
import share.ShareEvents
import java.io.File

class MvCutShareFragment : BaseFragment() {

    lateinit var recyclerView: RecyclerView

    /**
     * Scoped to the host activity, so this fragment observes the same instance as the activity and
     * its other fragments.
     */
    private val viewModel: MvCutShareViewModel by activityViewModels()

    /**
     * Set from composeStateLiveData; clickItem and openPublish return early while it is null.
     */
    var composeResult: MvCutComposeActivity.ComposeResult? = null
    /**
     * Taken from the compose result's pair and passed whole to fetchWaterMarkPath; its first
     * element supplies the width, height and time checked against the generated file.
     */
    private var uploadInfo: Pair<AfUploadVideoInfo, LannetroEditorConfig>? = null

    private var composeInfo: MvCutBottomPreviewFragment.MvCutComposeInfo? = null

    lateinit var adapter: ShareAdapter

    /**
     * Path of the watermarked video, null until the first VideoSelectedState; once set, clickItem
     * shares directly instead of requesting a new watermark.
     */
    private var videoPath: String? = null
    /**
     * Item tapped while the watermarked video was still being built, shared when the path arrives.
     */
    private var pendingItem: ShareItem? = null

    /**
     * Lazy, so requireContext is only called on first use; progress starts at 0 and the cancel
     * button is shown so clickItem can hook cancellation to it.
     */
    private val progressDialog by lazy {
        ProgressDialogHelper(requireContext()).apply {
            setMessage(R.string.str_video_save_video_loading)
            setCancelVisibility(true)
            setProgress(0)
        }
    }

    override fun getClsName() = this::class.java.simpleName

    companion object {

        /**
         * Compose info travels as a Serializable argument under "key_mv_compose_info"; a null
         * value is stored as is and read back as null.
         */
        fun newInstance(composeInfo: MvCutBottomPreviewFragment.MvCutComposeInfo?) : MvCutShareFragment {
            return MvCutShareFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("key_mv_compose_info", composeInfo)
                }
            }
        }
    }

    override fun shouldTrackPv(): Boolean {
        return false
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // as? yields null when the argument is missing or of another type; later code then has no
        // mv id and falls back to getPathID() for the path id.
        composeInfo = arguments?.getSerializable("key_mv_compose_info") as? MvCutBottomPreviewFragment.MvCutComposeInfo
        val rootView = inflater.inflate(R.layout.lay_mv_share, container, false)
        recyclerView = rootView.findViewById(R.id.rv_share)

        val dataList = ArrayList<ShareItem>().apply {
            addShareItems(this)
        }

        // The item reaches clickItem only when requestStorageForFragment returns true; otherwise
        // this tap does nothing further.
        adapter = ShareAdapter(requireContext(), dataList) {
            if (PermissionHelper.requestStorageForFragment(this)) {
                clickItem(it)
            }
        }

        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@MvCutShareFragment.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@MvCutShareFragment.adapter
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each new compose result replaces the previous one, enables the adapter and refreshes
        // uploadInfo before any later tap reads it.
        viewModel.composeStateLiveData.observe(viewLifecycleOwner) {
            composeResult = it
            adapter.setEnabled(true)
            uploadInfo = it.pair
        }

        viewModel.resultLiveData.observe(viewLifecycleOwner) {
            when(it) {
                is VideoSelectedState -> {
                    uploadInfo?.first?.let { first ->
                        FileUtils2.isPathValidWithParams(
                            requireContext(), it.videoPath,
                            System.currentTimeMillis(),
                            first.width,
                            first.height,
                            first.time
                        )
                    }
                    // Stored before sharing because shareItem reads videoPath with a non-null
                    // assertion.
                    videoPath = it.videoPath
                    progressDialog.dismiss()
                    // Completes the tap that started the watermark request in clickItem.
                    pendingItem?.let { i ->
                        shareItem(i)
                    }
                }

                is ProgressState -> {
                    progressDialog.setProgress(it.progress)
                }

                is ErrorState -> {
                    progressDialog.dismiss()
                    when (it.errorCode) {
                        // Error code 100 gets the interrupt message; every other code gets the
                        // generic make-video error.
                        100 -> {
                            showToastRes(R.string.str_config_task_interrupt_event)
                        }
                        else -> {
                            showToastRes(R.string.str_editor_make_video_error)
                        }
                    }
                }

                else -> {

                }
            }
        }
    }

    /**
     * A tap is ignored unless the compose result has both a non-empty video path and a non-empty
     * photo path. POST opens publish only when the compose info carries an mv_id, and it never
     * waits for the watermarked video.
     */
    private fun clickItem(item: ShareItem) {
        val cr = composeResult ?: return
        if (cr.videoPath.isNullOrEmpty()) return
        if (cr.photoPath.isNullOrEmpty()) return
        if (item.shareType == MVCutShareType.POST) {
            if (composeInfo?.mvDetailInfo?.mv_id != null) {
                openPublish()
            }
            return
        }
        videoPath?.let {
            shareItem(item)
        }?: run {
            // No watermarked video yet: build it first, the item is shared once it is ready.
            pendingItem = item
            // The dialog is shown inside the coroutine, and fetchWaterMarkPath runs with the
            // compose result's raw video path; the resulting path arrives through resultLiveData,
            // not as a return value.
            val job = lifecycleScope.launch {
                progressDialog.show()
                viewModel.fetchWaterMarkPath(uploadInfo, composeResult!!.videoPath!!)
            }
            // Cancel dismisses the dialog, asks the view model to post its initial state, and
            // cancels the launched request job.
            progressDialog.setCancelClickListener {
                progressDialog.dismiss()
                lifecycleScope.launch {
                    viewModel.postInitialState()
                }
                job.cancel()
            }
        }
    }

    /**
     * Callers invoke this only after videoPath is set: clickItem checks it, and the observer
     * assigns it just before calling.
     */
    private fun shareItem(item: ShareItem) {
        val path = videoPath!!
        when (item.shareType) {
            // Only a toast here; no file work is done in this branch.
            MVCutShareType.DOWNLOAD -> {
                showToastRes(R.string.str_create_mv_toast_video_saved)
            }
            MVCutShareType.POST -> {

            }
            MVCutShareType.WHATSAPP -> {
                // The WhatsApp and Instagram branches both pass an empty hashtag.
                shareToWhatsApp(File(path), "")
            }
            MVCutShareType.INSTAGRAM -> {
                shareToInstagram(File(path), "", false)
            }
            MVCutShareType.STORIES -> {
                shareToInstagram(File(path), "", true)
            }
            MVCutShareType.MORE -> {
                shareToSystem(path)
            }
            else -> {

            }
        }
    }

    /**
     * Insertion order is display order: post, download, WhatsApp, Instagram, stories, more.
     */
    private fun addShareItems(dataList: MutableList<ShareItem>) {
        dataList.add(
            ShareItem(MVCutShareType.POST, requireContext().getString(R.string.post), R.drawable.mv_cut_share_post_icon)
        )
        dataList.add(
            ShareItem(MVCutShareType.DOWNLOAD, requireContext().getString(R.string.download), R.drawable.mv_share_save_icon)
        )
        dataList.add(
            ShareItem(MVCutShareType.WHATSAPP, requireContext().getString(R.string.share_whatsapp), R.drawable.mv_share_ws_icon)
        )
        dataList.add(
            ShareItem(MVCutShareType.INSTAGRAM, requireContext().getString(R.string.share_instagram), R.drawable.mv_share_ins_icon)
        )

        dataList.add(
            ShareItem(MVCutShareType.STORIES, requireContext().getString(R.string.share_instagram_story), R.drawable.mv_share_ins_story_icon)
        )
        dataList.add(
            ShareItem(MVCutShareType.MORE, requireContext().getString(R.string.share_more), R.drawable.mv_share_more_icon)
        )
    }

    /**
     * Builds the effect parameters on an io thread and logs event 100165 from the subscriber;
     * errors reach the empty error consumer, so logging failures don't affect publishing.
     */
    private fun logEnterPublish(info: AfUploadVideoInfo) {
        Flowable.just(1)
            .map {
                EffectReportUtil.buildAllEffectParams(info, null, null, null, 0, false, null, 1)
            }
            .subscribeOn(Schedulers.io())
            .subscribe({
                // The path id falls back to getPathID() when the upload info has none, and the
                // duration falls back to 0 when there is no compose result.
                StatisticsManager.logEvent(
                    100165,
                    info.logPathId ?: getPathID(),
                    composeResult?.videoDuration ?: 0L,
                    it,
                    info.tag,
                    null
                )
            }, {

            })
    }

    /**
     * storyAd chooses both the report name ("ins_story" or "ins") and which Instagram handler
     * activity receives the video.
     */
    private fun shareToInstagram(
        videoFile: File,
        hashTag: String,
        storyAd: Boolean
    ) {
        val isNoInstagram = !CommonUtils.isPackageInstalled(
            context,
            "com.instagram.android"
        )
        // Returning here, before reportShare, means no share event is logged when Instagram is
        // absent.
        if (isNoInstagram) {
            showToastRes(R.string.no_instagram_installed_event)
            return
        }

        val pn = if (storyAd) {
            "ins_story"
        } else {
            "ins"
        }
        val mvId = composeInfo?.mvDetailInfo?.mv_id
        // Uses the compose info's logPathID when present, else getPathID(); the WhatsApp and
        // system paths resolve it the same way.
        val pathId = composeInfo?.logPathID ?: getPathID()
        ShareEvents.reportShare(
            null,
            pn,
            true,
            mvId,
            composeInfo?.mvDetailInfo?.alg,
            composeInfo?.mvDetailInfo?.rec_id,
            null,
            pathId
        )
        val targetActivity = if (storyAd) {
            "com.instagram.share.handleractivity.StoryShareHandlerActivity"
        } else {
            "com.instagram.share.handleractivity.ShareHandlerActivity"
        }
        ShareVideoMentor.getInstance().shareVideo(
            requireActivity(), hashTag, videoFile, "com.instagram.android",
            targetActivity
        )
    }

    /**
     * Shares through a content URI, not a file path; no package check happens here, and the event
     * is reported as "sys".
     */
    private fun shareToSystem(url: String) {
        val path = File(url)
        // The authority is the app's own package name plus ".fileprovider";
        // FileProvider.getUriForFile throws if the file is not under a path configured for that
        // provider.
        val authority = "%s.fileprovider".format(requireActivity().applicationInfo.packageName)
        val uri = FileProvider.getUriForFile(requireActivity(), authority, path)
        val mvId = composeInfo?.mvDetailInfo?.mv_id
        val pathId = composeInfo?.logPathID ?: getPathID()
        ShareEvents.reportShare(
            null,
            "sys",
            true,
            mvId,
            composeInfo?.mvDetailInfo?.alg,
            composeInfo?.mvDetailInfo?.rec_id,
            null,
            pathId
        )
        val intent = Intent(Intent.ACTION_SEND)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // The read grant lets the chosen receiver open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.type = "video/*"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(intent)
    }

    private fun shareToWhatsApp(videoFile: File, hashTag: String) {
        val isNoWhatsApp = !CommonUtils.isPackageInstalled(
            context,
            "com.whatsapp"
        )
        // Returning here, before reportShare, means nothing is logged when WhatsApp is missing.
        if (isNoWhatsApp) {
            showToastRes(R.string.no_watsapp_installed_event)
            return
        }
        val mvId = composeInfo?.mvDetailInfo?.mv_id
        val pathId = composeInfo?.logPathID ?: getPathID()
        ShareEvents.reportShare(
            null,
            "whatsapp",
            true,
            mvId,
            composeInfo?.mvDetailInfo?.alg,
            composeInfo?.mvDetailInfo?.rec_id,
            null,
            pathId
        )
        // No target activity is named, unlike the Instagram calls, which give an explicit handler
        // class.
        ShareVideoMentor.getInstance().shareVideo(
            requireActivity(), hashTag, videoFile, "com.whatsapp",
            ""
        )
    }

    /**
     * Needs a compose result with an upload param, else returns. It logs the publish entry first,
     * then passes the upload param, its url_config as the project JSON path, and the upload's
     * videoFile paired with videoPath. That videoPath is null unless a watermarked video was built
     * earlier.
     */
    private fun openPublish() {

        var cr = composeResult ?: return
        val uploadParam = cr.pair?.first ?: return
        val intent = Intent(requireContext(), PublishActivity::class.java)
        logEnterPublish(uploadParam)
        intent.putExtra("upload_video_param", uploadParam)
        intent.putExtra("project_json_path", uploadParam.url_config)
        intent.putExtra(
            "key_mv_cut_compose_video_info",
            MvCutComposeVideoInfo(uploadParam.videoFile, videoPath)
        )
        startActivity(intent)
    }
}
