/*
 * Previews a composed MV on a GLSurfaceView by driving the preview controller held in the
 * activity-scoped view model. newInstance stores the compose info in the arguments, and
 * onCreateView reads it back, rounds the surface corners and configures the controller with the
 * surface, resource path, images and music. The pause, resume and release calls go to that same
 * controller from the fragment lifecycle. After the view exists, changes to the shared item list
 * replace the controller's contents, and the listener callbacks write player state and progress
 * back into view model fields.
 */
package com.talriza.chat.camera.mvcut.preview

import android.opengl.GLSurfaceView
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.galviza.lannetro.mv.core.OnDisplayListener
import com.galviza.lannetro.mv.core.OnMvListener
import com.talriza.chat.R
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.camera.mvcut.album.MvVideoItemData
import com.talriza.chat.camera.mvcut.vm.MvCutPreviewViewModel
import com.talriza.chat.camera.mvcut.vm.MvCutViewModelFactory
import app.dialog3.RoundedOutlineProvider

class MvCutEditorFragment : BaseFragment() {

    /**
     * The compose info travels in the arguments under "key_resource", and onCreateView reads it
     * back with the same key, so the two keys must stay equal.
     */
    companion object Factory {
        fun newInstance(resourceInfo: MvCutBottomPreviewFragment.MvCutComposeInfo): MvCutEditorFragment {
            val f = MvCutEditorFragment()
            val args = Bundle()
            args.putSerializable("key_resource", resourceInfo)
            f.arguments = args
            return f
        }
    }

    /**
     * This is assigned in onCreateView before initPlayer hands it to the controller.
     */
    private lateinit var surfaceView: GLSurfaceView

    /**
     * The value is copied from composeInfo and stays null when the arguments lack it, which also
     * makes the mvItems observer in onViewCreated do nothing.
     */
    private var resourcePath: String? = null
    private var composeInfo: MvCutBottomPreviewFragment.MvCutComposeInfo? = null

    /**
     * Because the view model is activity-scoped, its editorContext and LiveData fields are shared
     * with any other fragment of the activity that uses this factory.
     */
    private val editorViewModel: MvCutPreviewViewModel by activityViewModels(
        factoryProducer = {
            MvCutViewModelFactory(requireActivity())
        }
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.mv_cut_bottom_preview_fragment, container, false)
        surfaceView = root.findViewById(R.id.surface_view)

        // The safe cast yields null for a missing or mistyped argument, which skips the corner
        // rounding and leaves resourcePath null.
        composeInfo = arguments?.getSerializable("key_resource") as? MvCutBottomPreviewFragment.MvCutComposeInfo
        composeInfo?.let {
            resourcePath = it.resourcePath
            surfaceView.outlineProvider = RoundedOutlineProvider(it.roundRadius.toFloat())
            surfaceView.clipToOutline = true
        }

        // This must come after surfaceView and composeInfo are assigned, because initPlayer passes
        // both to the controller.
        initPlayer()
        return root
    }

    override fun onDestroy() {
       super.onDestroy()
        editorViewModel.editorContext.previewController.release()
    }

    override fun onPause() {
        super.onPause()
        editorViewModel.editorContext.previewController.pause()
    }

    override fun onResume() {
        super.onResume()
        editorViewModel.editorContext.previewController.resume()
    }

    override fun getClsName(): String {
        return MvCutEditorFragment::class.java.simpleName
    }

    override fun getPageId(): Int {
        return 114
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For each qualifying video, the crop path wins over the original file path. For example,
        // a video with cropFilePath "a" and filePath "b" contributes "a", and one with only
        // filePath "b" contributes "b".
        editorViewModel.mvItems.observe(viewLifecycleOwner) { resourceList ->
            if(resourcePath != null){
                // Only videos with their own source and a usable file path replace the contents
                resourceList.filterIsInstance<MvVideoItemData>().filter { it.assetItem?.isRefSameSource == false && ( !TextUtils.isEmpty(it.mediaInfo?.filePath) || !TextUtils.isEmpty(it.mediaInfo?.cropFilePath)) }.map { it?.mediaInfo?.cropFilePath ?: it?.mediaInfo?.filePath
                ?: "" }.let { pathList ->
                    if(pathList.isNotEmpty()){
                        // An empty path list leaves the controller's current contents untouched.
                        editorViewModel.editorContext.previewController.updateContents(pathList)
                    }
                }
            }
        }
    }

    override fun shouldTrackPv(): Boolean {
        return true
    }

    private fun initPlayer(){
        // The block runs against the controller's configuration receiver and sets the surface,
        // source path, images, music and both listeners.
        editorViewModel.editorContext.previewController.initialize(requireContext()){
            setGLSurfaceView(surfaceView)
            setResource(resourcePath)
            // A null or empty list is passed as null; otherwise the list is copied into a new
            // ArrayList.
            val imageList = composeInfo?.resourceList?.takeIf { it.isNotEmpty() }?.let { ArrayList(it) }
            setImageResource(imageList)
            // Music is set only when both musicInfo and its path are non-null, and the start and
            // play times come from that same musicInfo.
            composeInfo?.musicInfo?.musicPath?.let { path ->
                composeInfo?.musicInfo?.let { musicInfo ->
                    setMusicInfo(path, musicInfo.startTime, musicInfo.playTime)
                }
            }
            onDisplayListener = DisplayListener()
            onMvListener = MvListener()
        }
    }

    /**
     * Each callback posts its write through runOnMainThread, so the view model fields are updated
     * on the main thread whichever thread the player calls from.
     */
    private inner class MvListener : OnMvListener{
        override fun onPlayerPrepared() {
            runOnMainThread {
                editorViewModel.loading.value = true
            }
        }

        override fun onPlayerReleased() {
            runOnMainThread {
                editorViewModel.completed.value = true
            }
        }
    }

    inner class DisplayListener: OnDisplayListener {
        /**
         * The percentage goes into speed unchanged.
         */
        override fun updateProgress(percentage: Float) {
            runOnMainThread {
                editorViewModel.speed.value = percentage
            }
        }
    }
}
