/*
 * Plays a remote MV sample video in a TextureView through the shared player held in the
 * activity-scoped view model, and shows a loading animation until playback moves. newInstance
 * stores the URL and id, and onCreateView starts the animation, reads the id, sets up the player
 * and checks the network. setupPlayer rounds the corners, starts looping playback of the URL and
 * registers progressListener. That listener hides the loader on the first positive progress,
 * reports a play event once and publishes the percentage played. Pause, resume and release follow
 * the fragment lifecycle.
 */
package com.talriza.chat.camera.mvcut.preview

import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.tn.lib.view.LoadingAnimView
import com.talriza.chat.R
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.camera.mvcut.player.MvCutPreviewPlayer
import com.talriza.chat.camera.mvcut.vm.MvCutPreviewViewModel
import com.talriza.chat.camera.mvcut.vm.MvCutViewModelFactory
import com.talriza.chat.data.StatisticsManager
import app.util2.NetworkUtils2
import app.dialog3.RoundedOutlineProvider

class MvCutPreviewFragment  : BaseFragment() {

    companion object Factory {
        fun newInstance(url: String, mvId: String): MvCutPreviewFragment {
            val f = MvCutPreviewFragment()
            val args = Bundle()
            args.putSerializable("key_video_url", url)
            args.putSerializable("key_mv_id", mvId)
            f.arguments = args
            return f
        }
    }

    private lateinit var textureView: TextureView
    private lateinit var viewLoading: LoadingAnimView

    private var mvId: String? = null

    private val editViewModel: MvCutPreviewViewModel by activityViewModels(
        factoryProducer = {
            MvCutViewModelFactory(requireActivity())
        }
    )

    /**
     * Callbacks may arrive off the main thread, so all view work is posted through
     * runOnMainThread.
     */
    private val progressListener = object :MvCutPreviewPlayer.ProgressListener{
        override fun onProgress(progress: Long) {
            runOnMainThread {
                if(progress > 0){
                    // The visibility check makes this one-time: once the loader is GONE, later
                    // progress neither hides it again nor sends another play event.
                    if(viewLoading.visibility == View.VISIBLE){
                        viewLoading.cancelAnimation()
                        viewLoading.visibility = View.GONE
                        reportPlayEvent()
                    }
                }
                // Example: progress 3000 with a duration of 12000 gives 25f. A null duration sets
                // speed to null.
                editViewModel.speed.value = editViewModel.editorContext.player.getDuration()?.let { progress.toFloat() / it * 100f }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.mv_cut_preview_fragment, container, false)
        textureView = root.findViewById(R.id.mv_video_player)
        viewLoading = root.findViewById(R.id.view_loading)
        viewLoading.playAnimation()

        mvId = arguments?.getString("key_mv_id")

        setupPlayer()
        // Without network only the animation is stopped here and the loader's visibility is left
        // as it is.
        if(!NetworkUtils2.isNetworkAvailable(context)){
            viewLoading.cancelAnimation()
        }
        checkNetworkOnLoad()
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        stopObservingConnectivity()
        viewLoading.cancelAnimation()
        // The listener is removed before release, so no later progress callback touches
        // viewLoading or the view model.
        editViewModel.editorContext.player.removeProgressListener(progressListener)
        editViewModel.editorContext.player.release()
    }

    override fun onPause() {
        super.onPause()
        editViewModel.editorContext.player.pause()
    }

    override fun onResume() {
        super.onResume()
        editViewModel.editorContext.player.resume()
    }

    override fun onVisible() {
        super.onVisible()
        // The player is configured again here, and the loading animation is stopped.
        setupPlayer()
        viewLoading.cancelAnimation()
    }

    override fun getClsName(): String {
        return MvCutPreviewFragment::class.java.simpleName
    }

    override fun getPageId(): Int {
        return 113
    }

    override fun shouldTrackPv(): Boolean {
        return true
    }

    private fun setupPlayer(){
        // The radius is 4dp converted to pixels and truncated to a whole pixel, so a density of
        // 2.75 gives 11f.
        textureView.outlineProvider = RoundedOutlineProvider(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                4f, Resources.getSystem().displayMetrics
            ).toInt().toFloat()
        )
        textureView.clipToOutline = true
        editViewModel.editorContext.player.initPlayer(requireContext(), textureView)
        arguments?.let {
            val videoUrl = it.getString("key_video_url")
            // Without a URL there is no playback and no progress listener, so the loader is never
            // hidden by progress.
            if (videoUrl != null) {
                editViewModel.editorContext.player.playUrl(videoUrl)
                editViewModel.editorContext.player.setRepeatMode(2)
                editViewModel.editorContext.player.addProgressListener(progressListener)
            }
        }
    }

    private fun reportPlayEvent(){
        // The event carries mvId as its item_id.
        val event1Min = StatisticsManager.getInstance().createEventForType(100314)
        event1Min.item_id = mvId
        StatisticsManager.getInstance().sendOrQueue(event1Min,true)
    }
}
